package com.jalratro.app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import app.chore.LooseModeListener
import app.chore.NoticeCheckClickListener
import app.chore.NoticeCheckClickListener2
import app.chore.StoreEntryFormatter
import com.jalratro.app.core.NoticeLog
import com.jalratro.app.core.Store
import com.jalratro.app.databinding.NoticeCheckBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 通知自检：授权、服务连接、自测结果、各来源计数和最近流水，
 * 外加一句结论告诉用户下一步该点哪里。
 */
class NoticeCheckActivity : AppCompatActivity() {

    /** Public because the Java button listeners read it. */
    lateinit var binding: NoticeCheckBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Store.init(this)
        NoticeLog.init(this)
        binding = NoticeCheckBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The switch is set before its listener is attached, so showing the stored value does
        // not write it back.
        binding.swLoose.isChecked = Store.loose()
        binding.swLoose.setOnCheckedChangeListener(LooseModeListener())

        binding.btnListenerSettings.setOnClickListener(NoticeCheckClickListener(0, this))
        binding.btnSelfTest.setOnClickListener(NoticeCheckClickListener(1, this))
        binding.btnBattery.setOnClickListener(NoticeCheckClickListener(2, this))
        binding.btnResetCounts.setOnClickListener(NoticeCheckClickListener(3, this))
        binding.btnReconnect.setOnClickListener(NoticeCheckClickListener2(0, this))
        binding.btnWechatTest.setOnClickListener(NoticeCheckClickListener2(1, this))
        binding.btnCopyDiag.setOnClickListener(NoticeCheckClickListener2(2, this))

        refresh()
    }

    override fun onResume() {
        super.onResume()
        // 从系统设置页回来时重新读一遍状态
        refresh()
    }

    /** 重新读取全部状态并刷新页面。 */
    fun refresh() {
        val granted = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)
        val connected = NoticeLog.connected()
        val lastAt = NoticeLog.lastConnectedAt()
        val selfTest = NoticeLog.selfTest()

        binding.tvStatus.text = buildString {
            append("通知使用权：").append(if (granted) "已授予" else "未授予").append('\n')
            append("监听服务：").append(if (connected) "已连接" else "未连接").append('\n')
            append("累计连接：").append(NoticeLog.connectCount()).append(" 次 / 上次：")
                .append(if (lastAt > 0) formatTime(lastAt) else "无").append('\n')
            append("自测：").append(selfTest.ifBlank { "未测" })
        }

        binding.tvConclusion.text = when {
            !granted -> "还没开通知使用权：点「通知使用权设置」，把「一家之计」打开"
            !connected -> "授权还在，但监听服务被系统停掉了：点「重新连接监听服务」"
            selfTest.startsWith("✅") -> "服务链路正常"
            selfTest.startsWith("❌") -> selfTest
            else -> "点「发测试通知」验证一下"
        }

        // 各来源计数；未勾选监听的来源会带上提示
        val formatter = StoreEntryFormatter(Store.watched())
        val counts = NoticeLog.counts()
        binding.tvCounts.text = if (counts.isEmpty()) "（还没收到任何通知）"
        else counts.joinToString("\n") { formatter.invoke(it) as String }

        val recent = NoticeLog.entries().take(20)
        binding.tvRecent.text = if (recent.isEmpty()) "（暂无）"
        else recent.joinToString("\n") { e ->
            "${formatTime(e.ts)} ${e.app} ${e.verdict.label} ${e.head}"
        }
    }

    companion object {
        /** 本地时间，形如 05-31 08:05:09。 */
        fun formatTime(ms: Long): String =
            SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date(ms))
    }
}
