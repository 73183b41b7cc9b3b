/*
 * Drives the three buttons of the notification self-check page, chosen by action code. Code 0 asks
 * NlsKeepAlive to rebind the listener and refreshes the page two seconds later. Code 1 zeroes the
 * notice counter for one package, records the current time as a baseline and refreshes
 * immediately. Any other code gathers permission state, device info, NoticeLog counters, Store
 * settings, the page's conclusion text and at most 20 log entries into one plain-text report, then
 * copies it to the clipboard.
 */
package app.chore

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.jalratro.app.core.NlsKeepAlive
import com.jalratro.app.core.NoticeLog
import com.jalratro.app.core.Store
import com.jalratro.app.model.Source
import com.jalratro.app.ui.NoticeCheckActivity
import com.jalratro.app.util.Analytics

/** 通知自检页的按钮。 */
class NoticeCheckClickListener2(private val action: Int, private val activity: NoticeCheckActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // 重新连接
                NlsKeepAlive.INSTANCE.rebind(activity)
                // The toast text tells the user to wait two seconds, matching the delay of the
                // posted refresh below.
                Toast.makeText(activity, "已请求重新连接，等两秒看下面的状态", Toast.LENGTH_LONG).show()
                // 两秒后刷新
                activity.binding.root.postDelayed({ activity.refresh() }, 2000L)
            }

            1 -> {
                // 微信计数清零，并记下基准时间
                NoticeLog.resetCount("com.tencent.mm")
                // The baseline is stored together with the zeroed count, and the toast then asks
                // the user to have a message sent and return to this page.
                NoticeLog.setWechatBaselineAt(System.currentTimeMillis())
                Analytics.track("wechat_test_run", mapOf("ver" to "1.3.2"))
                // Refreshing before the toast lets the page show the zeroed count at once.
                activity.refresh()
                Toast.makeText(
                    activity,
                    "已清零。现在让家人用微信给你发一句话，再回这一页",
                    Toast.LENGTH_LONG
                ).show()
            }

            // 一键复制全部诊断信息（发给开发者用）。
            else -> {
                // Access counts as granted only when this app's package name is in the system's
                // list of enabled listener packages.
                val allowed = NotificationManagerCompat.getEnabledListenerPackages(activity).contains(activity.packageName)
                val notificationsOn = NotificationManagerCompat.from(activity).areNotificationsEnabled()
                // Only the newest 20 log entries go into the report, which keeps the clipboard text
                // short. With 5 entries all of them are copied.
                val recent = NoticeLog.entries().take(20)
                val report = buildString {
                    append("一家之计 通知自检 ")
                    append(
                        NoticeCheckActivity.formatTime(
                            System.currentTimeMillis()
                        )
                    )
                    append('\n')
                    append("版本 ").append("1.3.2").append('\n')
                    append("机型 ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                        .append(" / Android ").append(Build.VERSION.RELEASE).append('\n')
                    // For example, with access granted and notifications off, this line reads
                    // 通知使用权 已授予 / 本 App 通知权限 关.
                    append("通知使用权 ").append(if (allowed) "已授予" else "未授予").append(" / 本 App 通知权限 ")
                        .append(if (notificationsOn) "开" else "关").append('\n')
                    append("服务已连接 ").append(NoticeLog.connected())
                        .append(" / 累计连接 ").append(NoticeLog.connectCount()).append(" 次")
                        .append(" / 上次 ")
                        .append(
                            if (NoticeLog.lastConnectedAt() > 0) NoticeCheckActivity.formatTime(
                                NoticeLog.lastConnectedAt()
                            ) else "无"
                        ).append('\n')
                    // A blank self-test result is printed as 未测.
                    append("自测 ").append(NoticeLog.selfTest().ifBlank { "未测" }).append('\n')
                    append("收到通知 共 ").append(NoticeLog.total()).append(" 条，微信 ")
                        .append(NoticeLog.count("com.tencent.mm")).append(" 条").append('\n')
                    // This counts only tasks whose source is NOTIFY and that are not demo tasks,
                    // so sample data does not raise the figure.
                    append("自动记下 ")
                        .append(Store.tasks.count { it.source == Source.NOTIFY && !it.demo })
                        .append(" 件").append('\n')
                    append("监听到的包 ")
                        .append(NoticeLog.counts()
                            .joinToString(",") { "${it.first}:${it.second}" }).append('\n')
                    append("监听名单 ").append(Store.watched().joinToString(",")).append('\n')
                    append("关注词 ").append(Store.focusWords()).append(" / 忽略词 ")
                        .append(Store.ignoreWords()).append('\n')
                    // 结论就是页面上正显示的那句，直接复制
                    append("结论 ").append(activity.binding.tvConclusion.text).append('\n')
                    // When the log is empty, the whole section, header included, is left out.
                    if (recent.isNotEmpty()) {
                        append("--- 最近流水 ---").append('\n')
                        recent.forEach { e ->
                            append(NoticeCheckActivity.formatTime(e.ts)).append(' ')
                                .append(e.app).append(' ')
                                .append(e.verdict.label).append(' ')
                                .append(e.head).append('\n')
                        }
                    }
                }
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The label yjz-diag is only clip metadata; the report string is the content that
                // gets pasted.
                cm.setPrimaryClip(ClipData.newPlainText("yjz-diag", report))
                Toast.makeText(activity, "已复制，粘贴发给开发者即可", Toast.LENGTH_LONG).show()
            }
        }
    }
}
