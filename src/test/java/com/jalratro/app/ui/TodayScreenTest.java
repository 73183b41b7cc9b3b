/*
 * Checks MainActivity's Today tab: the date line and subtitle, the grouped task list read through
 * UiKit.rows, the quick-add chips, the listener hint card and bottom-tab switching among four
 * fragments. Due times are set relative to now and to the start of tomorrow in the default zone,
 * so the group boundaries hold whenever the tests run. A row comes back either as a header's text
 * or as "title | meta | tags", and headers() tells them apart by the separator. setUp only resets
 * the store; nothing here calls the AI server.
 */
package com.jalratro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalratro.app.R;
import com.jalratro.app.core.ReminderScheduler;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.model.TaskStatus;

import app.chore.ChoreFragment;
import app.chore.FamilyFragment;
import app.chore.SettingsFragment;
import app.chore.TodayFragment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the main window and the Today tab. */
@RunWith(RobolectricTestRunner.class)
public class TodayScreenTest {
    /**
     * JUnit builds a new instance for each test, so now and tomorrow are taken afresh per test;
     * tomorrow is the local midnight that begins the next day.
     */
    private final long now = System.currentTimeMillis();
    private final long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    @AfterClass
    public static void restore() {
        UiKit.restoreStore();
    }

    @Before
    public void setUp() {
        UiKit.resetStore();
    }

    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * A header has no " | " separator, and none of the task titles used here contains one, so the
     * split is exact.
     */
    private static List<String> headers(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (String r : UiKit.rows(a)) if (!r.contains(" | ")) out.add(r);
        return out;
    }

    @Test
    public void startsOnTodayWithEveryGroupAndTabsSwitch() {
        // One task per group: an unconfirmed task goes to pending, a confirmed past one to
        // overdue, one second before tomorrow to today, tomorrow + 10 h to tomorrow, + 5 days to
        // later, and dueAt 0 to no time; the subtitle counts all six.
        UiKit.addTask("待定的事", now + 3600_000L, false);
        UiKit.addTask("过期的事", now - 3600_000L, true);
        Task chore = UiKit.addTask("今晚的事", tomorrow - 1000, true);
        chore.setKind(TaskKind.HOUSEHOLD);
        chore.setRecur("weekly");
        UiKit.addTask("明天的事", tomorrow + 10 * 3600_000L, true);
        UiKit.addTask("以后的事", tomorrow + 5 * 86400_000L, true);
        UiKit.addTask("没时间的事", 0, true);
        MainActivity a = start();
        assertTrue(UiKit.text(a, R.id.tvDate).startsWith(LocalDate.now().getMonthValue() + "月" + LocalDate.now().getDayOfMonth() + "日 周"));
        assertEquals("还有 6 件事记着", UiKit.text(a, R.id.tvSubtitle));
        // The card shows because resetStore turned listening off.
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardHint).getVisibility());
        assertEquals(Arrays.asList("待确认（1）", "已逾期（1）", "今天（1）", "明天（1）", "之后（1）", "没定时间的（1）"), headers(a));

        // Finishing a weekly household chore rotates it, and the next occurrence, first in
        // chores(), gets an alarm at ReminderScheduler.triggerAt for it.
        UiKit.row(a, "今晚的事").findViewById(R.id.btnDone).performClick();
        assertEquals("完成，已轮换给下一位", ShadowToast.getTextOfLatestToast());
        Task next = Store.INSTANCE.chores().get(0); // next week's occurrence gets its reminder
        assertEquals(ReminderScheduler.INSTANCE.triggerAt(next),
                shadowOf(a.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
        // The finished task moves to a done-today group at the end of the list, and the today
        // group, now empty, loses its header.
        List<String> rows = UiKit.rows(a);
        assertEquals("今天已完成（1）", rows.get(rows.size() - 2));
        assertTrue(rows.get(rows.size() - 1).startsWith("今晚的事 | "));
        assertTrue(!headers(a).contains("今天（1）"));

        BottomNavigationView nav = a.findViewById(R.id.bottomNav);
        Class<?>[] expected = {ChoreFragment.class, FamilyFragment.class, SettingsFragment.class, TodayFragment.class};
        int[] tabs = {R.id.tab_chore, R.id.tab_family, R.id.tab_mine, R.id.tab_today};
        // The loop ends on tab_today, so the activity is left on its starting tab.
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void quickAddChipsAndTappingATaskOpenTheConfirmScreen() {
        Task t = UiKit.addTask("交学费", now + 86400_000L, true);
        MainActivity a = start();
        // With an empty clipboard the chip only shows a toast and starts nothing.
        a.findViewById(R.id.chipPaste).performClick();
        assertEquals("剪贴板里没有文字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "周日上午10点去少年宫"));
        a.findViewById(R.id.chipPaste).performClick();
        Intent paste = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), paste.getComponent().getClassName());
        assertEquals("周日上午10点去少年宫", paste.getStringExtra("shared_text"));

        a.findViewById(R.id.chipManual).performClick();
        Intent manual = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), manual.getComponent().getClassName());
        // The manual chip starts ConfirmActivity with no extras at all, not even an empty bundle.
        assertNull(manual.getExtras());

        UiKit.row(a, "交学费").performClick();
        // Tapping a task row opens ConfirmActivity with that task's id.
        assertEquals(t.getId(), shadowOf(a).getNextStartedActivity().getStringExtra("task_id"));
    }

    @Test
    public void hintButtonTurnsListeningOnAndOpensListenerSettings() {
        // The controller is kept so the activity can go through pause and resume, as it would on
        // returning from the settings screen; the hint card is hidden on that resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.btnHint).performClick();
        assertTrue(Store.INSTANCE.nlsEnabled());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.cardHint).getVisibility());
    }

    @Test
    public void groupBoundaries() {
        // Boundary cases: an unconfirmed task due before today stays in pending, not overdue; one
        // minute past counts as overdue; exactly midnight tomorrow counts as tomorrow; exactly
        // midnight the day after counts as later; a task done before today's start is neither
        // shown nor counted, so the subtitle says 4.
        long todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        UiKit.addTask("昨天没确认", todayStart - 3600_000L, false);
        UiKit.addTask("刚过点", now - 60_000L, true);
        UiKit.addTask("零点整", tomorrow, true);
        UiKit.addTask("后天零点", tomorrow + 86400_000L, true);
        Task old = UiKit.addTask("昨天做完", now - 86400_000L, true);
        old.setStatus(TaskStatus.DONE);
        old.setDoneAt(todayStart - 1000);
        MainActivity a = start();
        List<String> rows = UiKit.rows(a);
        List<String> order = new ArrayList<>();
        // The regex split escapes the pipe; a header has no separator, so it stays whole.
        for (String r : rows) order.add(r.split(" \\| ")[0]);
        assertEquals(Arrays.asList("待确认（1）", "昨天没确认", "已逾期（1）", "刚过点",
                "明天（1）", "零点整", "之后（1）", "后天零点"), order);
        assertEquals("还有 4 件事记着", UiKit.text(a, R.id.tvSubtitle));
    }

    @Test
    public void rowTextsShowAssigneeRotationAndPendingTags() {
        // Covers a rotation that lists a member not in the store: that id is left out of the chain
        // (妈妈→爸爸). A chore whose only assignee and rotation id is missing shows 未指派 and a bare
        // rotation tag. A pending notification capture shows its place plus the pending and
        // auto-captured tags.
        Task chore = UiKit.addTask("倒垃圾", 0, true);
        chore.setKind(TaskKind.HOUSEHOLD);
        chore.setRecur("weekly");
        chore.setAssigneeId(UiKit.mom.getId());
        chore.setRotationIds(UiKit.mom.getId() + ",gone-member," + UiKit.dad.getId());
        Task captured = UiKit.addTask("交电费", 0, false);
        captured.setSource(Source.NOTIFY);
        captured.setPlace("营业厅");
        Task lost = UiKit.addTask("浇花", 0, true);
        lost.setRecur("daily");
        lost.setAssigneeId("gone-member");
        lost.setRotationIds("gone-member");
        MainActivity a = start();
        List<String> rows = UiKit.rows(a);
        assertTrue(rows.contains("交电费 | 未定时间 · 营业厅 · 未指派 | 其他 · 负荷2 · 待确认 · 自动记录"));
        assertTrue(rows.contains("倒垃圾 | 未定时间 · 妈妈 | 家务 · 轮换（妈妈→爸爸） · 负荷2"));
        assertTrue(rows.contains("浇花 | 未定时间 · 未指派 | 其他 · 轮换 · 负荷2"));
    }
}
