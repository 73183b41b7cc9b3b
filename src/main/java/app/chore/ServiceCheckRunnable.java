/*
 * Counts the NoticeLog entries whose verdict is SELFTEST and compares that count with minCount. If
 * the count is higher, it shows a success toast; otherwise it stores a failure explanation as the
 * log's self-test text. In both cases it then calls refresh() on the owning activity, so the
 * screen shows the result.
 */
package app.chore;

import android.widget.Toast;

import com.jalratro.app.core.NoticeLog;
import com.jalratro.app.ui.NoticeCheckActivity;

import java.util.List;

public final class ServiceCheckRunnable implements Runnable {
    public final int minCount;
    public final NoticeCheckActivity owner;

    public ServiceCheckRunnable(int minCount, NoticeCheckActivity owner) {
        this.minCount = minCount;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int count = 0;
        NoticeCheckActivity noticeCheckActivity = this.owner;
        List<NoticeLog.Entry> entries = NoticeLog.INSTANCE.entries();
        for (NoticeLog.Entry entry : entries) {
            if (entry.getVerdict() == NoticeLog.Verdict.SELFTEST) {
                count++;
            }
        }
        // The comparison is strict: with minCount 2, three SELFTEST entries pass and two fail.
        if (count > this.minCount) {
            Toast.makeText(noticeCheckActivity, "服务链路正常 ✅", Toast.LENGTH_SHORT).show();
        } else {
            NoticeLog.INSTANCE.setSelfTest("❌ 测试通知发出去了，但监听服务没收到。\n→ 说明授权被系统限制了，或服务被杀了：先点上面「重新连接监听服务」，再点「通知使用权」设置，把「一家之计」关掉再打开一次；鸿蒙/小米还要做电池白名单 + 应用启动管理改手动。");
        }
        noticeCheckActivity.refresh();
    }
}
