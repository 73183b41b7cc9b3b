/*
 * Tests NoticeCheckActivity, the notification capture self-check page. The self-test succeeds only
 * when its posted notification reaches the listener within the wait. The page's counters,
 * diagnostics copy, per-package reset, loose switch and full reset are also covered. A last test
 * checks the dialog MainActivity shows when access is granted but the listener is disconnected.
 * setUp grants access, connects a fresh service and wipes NoticeLog's entries, counts and
 * self-test result; tearDown revokes access so later tests see it off.
 */
package com.jalratro.app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.service.notification.StatusBarNotification;

import com.jalratro.app.R;
import com.jalratro.app.core.NoticeListenerService;
import com.jalratro.app.core.NoticeLog;
import com.jalratro.app.core.Store;
import com.jalratro.app.ui.MainActivity;
import com.jalratro.app.ui.NoticeCheckActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 通知捕获自检 (issue 7): the self-test round trip and the page's tool buttons. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCheckTest {
    /**
     * Connected in setUp; tests hand it notifications directly because Robolectric does not
     * deliver them.
     */
    private NoticeListenerService service;

    /** Listener access granted and the service connected, as the system does it. */
    @Before
    public void setUp() {
        // Access is granted before the service connects, the order the system uses.
        TabsHelper.listenerAccess(true);
        service = Robolectric.buildService(NoticeListenerService.class).create().get();
        service.onListenerConnected();
        // NoticeLog is process-wide like Store: start from an empty log.
        NoticeLog.INSTANCE.clear();
        NoticeLog.INSTANCE.resetCounts();
        NoticeLog.INSTANCE.setSelfTest("");
    }

    @After
    public void tearDown() {
        TabsHelper.listenerAccess(false);
    }

    @Test
    public void selfTestFailsUntilTheListenerGetsTheNotification() {
        NoticeCheckActivity a = Robolectric.buildActivity(NoticeCheckActivity.class).setup().get();
        NotificationManager nm = a.getSystemService(NotificationManager.class);

        // The notification is posted but never forwarded, so the listener stays silent.
        TabsHelper.click(a, R.id.btnSelfTest); // posted, but nothing delivers it to the listener
        assertEquals(1, nm.getActiveNotifications().length);
        // Three seconds of looper time let the page's wait run out and write its failure
        // conclusion.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(TabsHelper.text(a, R.id.tvConclusion).startsWith("❌ 测试通知发出去了，但监听服务没收到。"));

        TabsHelper.click(a, R.id.btnSelfTest);
        StatusBarNotification posted = nm.getActiveNotifications()[0];
        // This time the posted notification is forwarded by hand, so the service logs the
        // self-test and the page reports success.
        service.onNotificationPosted(posted);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("服务链路正常", TabsHelper.text(a, R.id.tvConclusion));
        assertEquals("服务链路正常 ✅", ShadowToast.getTextOfLatestToast());
        // The recent list shows the self-test entry with its result.
        assertTrue(TabsHelper.text(a, R.id.tvRecent).contains("自测 自测通知（服务链路正常） 一家之计自检"));
    }

    @Test
    public void resetWechatCopyAndLooseMode() {
        // Twenty SMS entries plus one newer entry; only the two bump calls feed the counters, so
        // the page shows 2 for this package, not one per entry.
        for (int i = 1; i <= 20; i++) NoticeLog.INSTANCE.add("com.android.mms", "短信", "第" + i + "条", NoticeLog.Verdict.LOW_SCORE, 1);
        NoticeLog.INSTANCE.add("com.tencent.mm", "微信", "周五交春游费", NoticeLog.Verdict.ADDED, 3);
        NoticeLog.INSTANCE.bump("com.tencent.mm");
        NoticeLog.INSTANCE.bump("com.tencent.mm");
        NoticeCheckActivity a = Robolectric.buildActivity(NoticeCheckActivity.class).setup().get();
        assertEquals("微信：2 条", TabsHelper.text(a, R.id.tvCounts));

        TabsHelper.click(a, R.id.btnCopyDiag);
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        String diag = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text holds the version, the totals and the recent section. The oldest entry,
        // 第1条, is left out, so the section is limited to newer entries.
        assertTrue(diag, diag.contains("版本 1.3.2\n") && diag.contains("收到通知 共 2 条，微信 2 条\n")
                && diag.contains("--- 最近流水 ---\n") && diag.contains(" 微信 已记下 周五交春游费\n") && !diag.contains(" 第1条\n"));

        // This button zeroes only this package's count, and the counts line refreshes at once.
        TabsHelper.click(a, R.id.btnWechatTest);
        assertEquals(0, NoticeLog.INSTANCE.count("com.tencent.mm"));
        assertEquals("微信：0 条", TabsHelper.text(a, R.id.tvCounts));

        // Loose mode lives in Store and may start either way, so only the flip is checked.
        boolean loose = Store.INSTANCE.loose();
        TabsHelper.click(a, R.id.swLoose);
        assertEquals(!loose, Store.INSTANCE.loose());

        // The full reset clears log entries as well as counts, and both text views show their
        // empty placeholders.
        TabsHelper.click(a, R.id.btnResetCounts);
        assertTrue(NoticeLog.INSTANCE.entries().isEmpty());
        assertEquals(0, NoticeLog.INSTANCE.total());
        assertEquals("（还没收到任何通知）", TabsHelper.text(a, R.id.tvCounts));
        assertEquals("（暂无）", TabsHelper.text(a, R.id.tvRecent));
    }

    /** DialogClickListener kind 0: granted but not connected, MainActivity offers the self-check page. */
    @Test
    public void stoppedListenerDialogOpensSelfCheck() {
        // Access is still granted but the listener is disconnected, so MainActivity opens with the
        // stopped-listener dialog.
        service.onListenerDisconnected();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("通知监听被系统停掉了",
                TabsHelper.dialogTexts().get(0));
        TabsHelper.confirm(a);
        // Confirming the dialog starts NoticeCheckActivity.
        assertEquals(NoticeCheckActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
