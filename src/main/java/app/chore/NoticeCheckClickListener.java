package app.chore;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jalratro.app.core.NoticeLog;
import com.jalratro.app.core.Notify;
import com.jalratro.app.ui.NoticeCheckActivity;
import com.jalratro.app.util.Analytics;

import java.util.Iterator;
import java.util.List;

import com.jalratro.app.databinding.NoticeCheckBinding;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class for four buttons, chosen by action: 0 listener settings, 1 self-test, 2
 * battery settings, other values reset the log.
 */
public final class NoticeCheckClickListener implements android.view.View.OnClickListener {

    public final int action;

    public final NoticeCheckActivity activity;

    public NoticeCheckClickListener(int action, NoticeCheckActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Object result;
        switch (this.action) {
            case 0:
                NoticeCheckActivity host = this.activity;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Object result2;
                try {
                    host.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    result2 = Unit.INSTANCE;
                } catch (Throwable th) {
                    result2 = ResultKt.createFailure(th);
                }
                if (result2 instanceof Result.Failure) {
                    Toast.makeText(host, "请到「设置 → 通知 → 通知使用权」开启", 1).show();
                    break;
                }
                break;
            case 1:
                NoticeCheckActivity host2 = this.activity;
                Intrinsics.checkNotNullParameter(host2, "this$0");
                List<NoticeLog.Entry> entries = NoticeLog.INSTANCE.entries();
                // Counts SELFTEST entries already logged so the delayed check can tell whether a
                // new one arrived; the negative check catches int overflow.
                int selfTests = 0;
                if (!entries.isEmpty()) {
                    Iterator<NoticeLog.Entry> it = entries.iterator();
                    while (it.hasNext()) {
                        if (it.next().getVerdict() == NoticeLog.Verdict.SELFTEST) {
                            selfTests++;
                            if (selfTests < 0) {
                                CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                }
                // The placeholder is set before sending, so the screen shows progress until the
                // check runs.
                NoticeLog.INSTANCE.setSelfTest("…测试中，请等两秒");
                Notify.INSTANCE.sendSelfTest(host2);
                Analytics.INSTANCE.track("selftest_run", MapsKt.mapOf(new Pair<>("ver", "1.3.2")));
                NoticeCheckBinding noticeCheckBinding = host2.binding;
                if (noticeCheckBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // 2500 ms gives the sent notification time to reach the listener before the count
                // is compared.
                noticeCheckBinding.root.postDelayed(new ServiceCheckRunnable(selfTests, host2), 2500);
                break;
            case 2:
                NoticeCheckActivity host3 = this.activity;
                Intrinsics.checkNotNullParameter(host3, "this$0");
                try {
                    host3.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                    result = Unit.INSTANCE;
                } catch (Throwable th2) {
                    result = ResultKt.createFailure(th2);
                }
                // If the battery optimisation page cannot open, falls back to this app's details
                // page; a failure there is dropped without a message.
                if (result instanceof Result.Failure) {
                    Object result3;
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", host3.getPackageName(), null));
                        host3.startActivity(intent);
                        result3 = Unit.INSTANCE;
                    } catch (Throwable th3) {
                        result3 = ResultKt.createFailure(th3);
                    }
                    break;
                }
                break;
            default:
                NoticeCheckActivity host4 = this.activity;
                Intrinsics.checkNotNullParameter(host4, "this$0");
                NoticeLog noticeLog = NoticeLog.INSTANCE;
                // Clears entries, counters, baseline and self-test text together so the next
                // counts start from zero.
                noticeLog.clear();
                noticeLog.resetCounts();
                noticeLog.setWechatBaselineAt(0L);
                noticeLog.setSelfTest("");
                host4.refresh();
                Toast.makeText(host4, "已清空，重新计数", 0).show();
                break;
        }
    }
}
