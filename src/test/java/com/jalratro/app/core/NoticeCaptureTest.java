/*
 * Drives NoticeListenerService end to end under Robolectric. Each synthetic notification goes in
 * through the helper post, and its verdict is read back from the newest NoticeLog entry. The
 * single test walks through an auto-added task, a pending task, the app's own confirmation
 * notifications and each rejection verdict, and ends with the self-test notification. Store and
 * NoticeLog are process-wide singletons, so step order matters: later posts are judged under
 * settings changed earlier (auto-add off, ignore words, a narrowed watched set).
 */
package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.jalratro.app.FreshApp;
import com.jalratro.app.core.NoticeLog.Verdict;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeCaptureTest {
    /**
     * Package that every accepted post claims to come from; it has to be watched by the fresh app
     * for the first posts to pass.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * PICKUP carries a time and an item, so the parsed task gets a bring value of 跳绳; SHOT is used
     * for the pending case.
     */
    private static final String PICKUP = "明天下午3点接孩子，记得带跳绳";
    private static final String SHOT = "后天上午10点带孩子去市医院打疫苗，记得带医保卡";

    private NoticeListenerService svc;

    @Test
    public void watchedNotificationsBecomeTasksAndEveryVerdictIsLogged() throws Exception {
        // The listener must be connected before any post is judged; the assertion shows that
        // connecting turns nlsEnabled on.
        Application app = FreshApp.start();
        svc = Robolectric.buildService(NoticeListenerService.class).create().get();
        svc.onListenerConnected();
        assertTrue(Store.INSTANCE.nlsEnabled());

        assertEquals(Verdict.ADDED, post(WX, "三班家长群", PICKUP));
        Task t = byRaw(PICKUP);
        assertTrue(t.getConfirmed());
        assertEquals(Source.NOTIFY, t.getSource());
        assertEquals("跳绳", t.getBring());

        // With auto-add off the same pipeline still stores the task but leaves it unconfirmed and
        // logs PENDING; the notification title 妈妈 ends up as the assignee's name.
        Store.INSTANCE.setAutoAdd(false);
        assertEquals(Verdict.PENDING, post(WX, "妈妈", SHOT));
        Task p = byRaw(SHOT);
        assertFalse(p.getConfirmed());
        assertEquals("妈妈", Store.INSTANCE.memberName(p.getAssigneeId()));

        // Both outcomes also post an app notification, whose title tells the user whether the task
        // was recorded or is awaiting confirmation.
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.toString(), titles.contains("已帮你记下：接孩子"));
        assertTrue(titles.toString(), titles.contains("发现一件事：" + p.getTitle() + "（待确认）"));

        // Remembered so the last assertion can prove that none of the following posts, nor the
        // self-test, added a task.
        int tasks = Store.INSTANCE.getTasks().size();
        // The same package, title and text a second time is rejected as DUP.
        assertEquals(Verdict.DUP, post(WX, "三班家长群", PICKUP));
        // An empty title with the short reply 好的 gives NO_TEXT.
        assertEquals(Verdict.NO_TEXT, post(WX, "", "好的"));
        // The ignore words are given as one string split on a full-width comma; the next text
        // contains 广告, so it is IGNORED.
        Store.INSTANCE.setIgnoreWords("广告，抽奖");
        assertEquals(Verdict.IGNORED, post(WX, "商城", "限时广告：明天下午3点抢购"));
        // Narrowing the watched set to WX makes the following post from another package
        // NOT_WATCHED.
        Store.INSTANCE.setWatched(Collections.singleton(WX));
        assertEquals(Verdict.NOT_WATCHED, post("com.tencent.mobileqq", "班群", "明天下午5点开家长会"));
        // This package adds no log row here, yet its per-package count still becomes 1, so
        // counting happens even when nothing is logged.
        int rows = NoticeLog.INSTANCE.entries().size();
        post("com.example.game", "游戏", "明天下午5点开家长会");
        assertEquals(rows, NoticeLog.INSTANCE.entries().size());
        assertEquals(1, NoticeLog.INSTANCE.count("com.example.game"));

        // Robolectric does not deliver posted notifications to the listener, so the ones tagged
        // SELFTEST_TAG are handed to the service by hand.
        Notify.INSTANCE.sendSelfTest(app);
        for (StatusBarNotification s : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            if (NoticeListenerService.SELFTEST_TAG.equals(s.getTag())) svc.onNotificationPosted(s);
        }
        assertEquals(Verdict.SELFTEST, NoticeLog.INSTANCE.entries().get(0).getVerdict());
        assertTrue(NoticeLog.INSTANCE.selfTest(), NoticeLog.INSTANCE.selfTest().startsWith("✅"));
        // The self-test is logged as SELFTEST and creates no task.
        assertEquals(tasks, Store.INSTANCE.getTasks().size());
    }

    /**
     * Builds a notification that holds only title and text extras, wraps it with id 1, uid 10123,
     * the current user and time, and hands it to svc. It returns the verdict at index 0 because
     * entries are newest first. If the service logged nothing, this is the previous entry's
     * verdict.
     */
    private Verdict post(String pkg, String title, String text) {
        Notification n = new Notification();
        n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        svc.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis()));
        return NoticeLog.INSTANCE.entries().get(0).getVerdict();
    }

    /**
     * Matches by suffix because the stored raw text ends with the posted text; it throws
     * AssertionError when no task matches.
     */
    private static Task byRaw(String text) {
        for (Task t : Store.INSTANCE.getTasks()) if (t.getRaw().endsWith(text)) return t;
        throw new AssertionError("no task for " + text);
    }
}
