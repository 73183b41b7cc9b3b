/*
 * Click handler for the notification-check screen, one instance per button, with the branch chosen
 * by an action code. Code 0 opens the notification-listener access settings. Code 1 runs a
 * self-test and schedules a follow-up check. Code 2 opens battery-optimisation settings. Any other
 * code wipes the notice log and its counters and redraws the screen.
 */
package app.chore;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jalratro.app.core.NoticeLog;
import com.jalratro.app.core.Notify;
import com.jalratro.app.ui.NoticeCheckActivity;
import com.jalratro.app.util.Analytics;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class NoticeCheckClickListener implements View.OnClickListener {

    public final int action;

    public final NoticeCheckActivity activity;

    public NoticeCheckClickListener(int action, NoticeCheckActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NoticeCheckActivity host = this.activity;
        switch (this.action) {
            case 0:
                try {
                    host.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                } catch (Throwable th) {
                    Toast.makeText(host, "请到「设置 → 通知 → 通知使用权」开启", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                List<NoticeLog.Entry> entries = NoticeLog.INSTANCE.entries();
                // Counts SELFTEST entries already logged so the delayed check can tell whether a
                // new one arrived.
                int selfTests = 0;
                for (NoticeLog.Entry entry : entries) {
                    if (entry.getVerdict() == NoticeLog.Verdict.SELFTEST) {
                        selfTests++;
                    }
                }
                // Marks the self-test as running before the test notification is sent.
                NoticeLog.INSTANCE.setSelfTest("…测试中，请等两秒");
                Notify.INSTANCE.sendSelfTest(host);
                Analytics.INSTANCE.track("selftest_run", MapsKt.mapOf(new Pair<>("ver", "1.3.2")));
                // The runnable gets the count taken before sending, plus the host, and runs 2500
                // ms later on the root view's thread.
                host.binding.root.postDelayed(new ServiceCheckRunnable(selfTests, host), 2500);
                break;
            case 2:
                try {
                    host.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                } catch (Throwable th) {
                    // If the battery-optimisation list cannot open, the app's own details page is
                    // tried instead; a second failure is swallowed with no message.
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", host.getPackageName(), null));
                        host.startActivity(intent);
                    } catch (Throwable ignored) {
                    }
                }
                break;
            default:
                NoticeLog noticeLog = NoticeLog.INSTANCE;
                // The log, counts, baseline timestamp and self-test text are all reset before the
                // refresh, so the redraw shows the empty state.
                noticeLog.clear();
                noticeLog.resetCounts();
                noticeLog.setWechatBaselineAt(0L);
                noticeLog.setSelfTest("");
                host.refresh();
                Toast.makeText(host, "已清空，重新计数", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
