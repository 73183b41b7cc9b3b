/*
 * Sends a throttled "notice_stat" analytics event. It combines NoticeLog counters with Store task
 * figures. The last-send time and counts are kept in memory and used to skip repeat sends.
 * selfTestResult only forwards reads and writes to NoticeLog.
 */
package com.jalratro.app.core

import com.jalratro.app.model.Source
import com.jalratro.app.util.Analytics

/**
 * 诊断——通知链路的统计上报。
 */
object Diag {

    /**
     * 上报一次通知接收统计。
     *
     * 非 force 时去重：距上次上报不足一分钟不报；总量和微信量都没变且距上次不足六小时也不报。
     */
    fun reportStat(force: Boolean = false) {
        runCatching {
            val total = NoticeLog.total()
            val mm = NoticeLog.count("com.tencent.mm")
            val now = System.currentTimeMillis()
            // lastAt of 0 means nothing has been sent in this process, so the first call always
            // reports. For example, with a send at time T, a call at T+30s returns early. At T+2h
            // with unchanged counts it also returns. At T+7h it sends.
            if (!force && lastAt != 0L) {
                val inSilence = now - lastAt
                if (inSilence < 60_000L) return
                if (total == lastTotal && mm == lastMm && inSilence < 6 * 3_600_000L) return
            }
            // The state is stored before tracking, so a throw from Analytics is swallowed and
            // still counts as a send for throttling.
            lastAt = now
            lastTotal = total
            lastMm = mm
            // Demo tasks are excluded, so only real notification-sourced tasks count.
            val added = Store.tasks.count { it.source == Source.NOTIFY && !it.demo }
            Analytics.track("notice_stat", mapOf(
                "seen" to total,
                "mm" to mm,
                "added" to added,
                "pending" to Store.pending().size,
                "loose" to Store.loose(),
                "listener" to NoticeLog.connected(),
                "connects" to NoticeLog.connectCount(),
                "force" to force,
            ))
        }
    }

    // 上次上报时的现场，用于去重。
    private var lastAt = 0L
    private var lastTotal = -1
    private var lastMm = -1

    /** 自测结果，存取都转给 NoticeLog。 */
    @get:JvmName("selfTestResult")
    var selfTestResult: String
        get() = NoticeLog.selfTest()
        set(v) { NoticeLog.setSelfTest(v) }
}
