/*
 * Follows one weekly rotating chore through its reminder life cycle: schedule, fire, snooze, done,
 * and rearm after boot. Alarms carry a "task_id" extra in their PendingIntent. Firing posts a
 * notification whose id is the task id's hash, and its two actions drive snooze and done. Done
 * closes the task and creates the next weekly occurrence for the next member in the rotation. The
 * boot broadcast then rearms only that occurrence.
 */
package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalratro.app.FreshApp;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.model.TaskStatus;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderFlowTest {
    @Test
    public void alarmRemindsThenSnoozeDoneAndBootRearm() throws Exception {
        Application app = FreshApp.start();
        Member dad = Store.INSTANCE.getMembers().get(0);
        Member mom = Store.INSTANCE.getMembers().get(1);
        // Due two days ahead, so the trigger 25 minutes earlier is still in the future.
        long due = System.currentTimeMillis() + 2 * 86_400_000L;
        Task t = new Task();
        t.setTitle("拖地");
        t.setKind(TaskKind.HOUSEHOLD);
        t.setRecur("weekly");
        t.setDueAt(due);
        t.setTravelMin(15);
        t.setRemindBefore(10);
        t.setAssigneeId(dad.getId());
        t.setRotationIds(dad.getId() + "," + mom.getId());
        Store.INSTANCE.add(t);
        ReminderScheduler.INSTANCE.schedule(app, t, false);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ScheduledAlarm a = alarms.peekNextScheduledAlarm();
        // The trigger subtracts travel and remind-before from the due time: 15 + 10 = 25 minutes,
        // or 1,500,000 ms.
        assertEquals(due - 25 * 60_000L, a.getTriggerAtMs());
        alarms.fireAlarm(a);
        // Idling the main looper lets the alarm's receiver run and post the reminder before it is
        // read.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(t.getId().hashCode());
        assertTrue(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)).endsWith("拖地"));
        assertEquals("已完成", n.actions[0].title.toString());
        assertEquals("10 分钟后再提醒", n.actions[1].title.toString());

        // Snooze should re-arm 10 minutes (600,000 ms) after the press, so the alarm time is
        // bounded by the clock before and after sending.
        long before = System.currentTimeMillis();
        n.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        long at = alarmsByTask(alarms).get(t.getId());
        assertTrue(at >= before + 600_000L && at <= System.currentTimeMillis() + 600_000L);
        // Snooze also removes the reminder notification.
        assertNull(shadowOf(nm).getNotification(t.getId().hashCode()));

        // The done action is sent from the same notification object, so its PendingIntent still
        // works after the notification is gone.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(TaskStatus.DONE, t.getStatus());
        assertFalse(alarmsByTask(alarms).containsKey(t.getId()));
        // The next occurrence is found among pending tasks by title; if several match, the last
        // one wins.
        Task next = null;
        for (Task x : Store.INSTANCE.pending()) if (x.getTitle().equals("拖地")) next = x;
        assertEquals(mom.getId(), next.getAssigneeId());
        // The rotation dad,mom moves the new occurrence to mom, due exactly 7 × 86,400,000 ms
        // after the old one.
        assertEquals(due + 7 * 86_400_000L, next.getDueAt());
        assertEquals(ReminderScheduler.INSTANCE.triggerAt(next), (long) alarmsByTask(alarms).get(next.getId()));

        // After boot exactly one alarm is armed, for the next occurrence, at the same triggerAt as
        // before.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Map<String, Long> armed = alarmsByTask(alarms);
        assertEquals(1, armed.size()); // the three demo tasks stay silent
        assertEquals(ReminderScheduler.INSTANCE.triggerAt(next), (long) armed.get(next.getId()));
    }

    /**
     * Maps each scheduled alarm's task_id extra to its trigger time. A later alarm with the same
     * id overwrites an earlier one, and an alarm without the extra lands under a null key.
     */
    private static Map<String, Long> alarmsByTask(ShadowAlarmManager alarms) {
        Map<String, Long> m = new HashMap<>();
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            m.put(shadowOf(a.operation).getSavedIntent().getStringExtra("task_id"), a.getTriggerAtMs());
        }
        return m;
    }
}
