/*
 * Receives every posted notification and pushes its text through a chain of exits: own package,
 * watch list, master switch, missing extras, short text, 60-second repeat, ignore/focus words,
 * pending duplicate, score threshold. Every exit except missing notification or extras writes one
 * NoticeLog verdict. Self-test notifications, recognised by SELFTEST_TAG, skip the watch list,
 * switch, repeat and keyword checks, and only echo the parse result. The connect and disconnect
 * callbacks keep NoticeLog's connected flag and Store's master switch in step with the system
 * binding.
 */
package com.jalratro.app.core

import android.app.Notification
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import com.jalratro.app.model.Source
import com.jalratro.app.model.Task
import com.jalratro.app.util.Analytics

/**
 * 监听通知栏（需用户在系统里单独授权）。
 * 只从「白名单包名」的通知里取文本。
 */
class NoticeListenerService : NotificationListenerService() {

    // 60 秒内相同文本视为重复推送，忽略
    private val seen = HashMap<String, Long>()

    override fun onListenerConnected() {
        super.onListenerConnected()
        // 系统真正连上这一刻：作为"一盏灯"的判据，同时把总开关置为开（记在自己数据里）
        runCatching {
            // Both stores are initialised before anything is written to them; runCatching turns
            // any failure here into a warning instead of a crash.
            Store.init(this)
            NoticeLog.init(this)
            NoticeLog.bumpConnect()
            NoticeLog.setConnected(true)
            Store.setNlsEnabled(true)
            val cc = NoticeLog.connectCount()
            Analytics.track("nls_on", mapOf("count" to cc))
            Diag.reportStat(true)
        }.onFailure { Log.w(TAG, "connected fail: ${it.message}") }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        // Mirror of the connect path: marks the listener down and switches the master flag off;
        // exceptions are dropped without logging.
        runCatching {
            NoticeLog.setConnected(false)
            Store.setNlsEnabled(false)
        }
    }

    private fun handle(sbn: StatusBarNotification) {
        val pkg = sbn.packageName
        val selfTest = sbn.tag == SELFTEST_TAG
        if (pkg == packageName && !selfTest) return  // 忽略自身通知（自测除外）

        // 白名单与明细是两件事——默认包名/短信类的通知即使没加进白名单，
        // 也写一行明细，好验证"到底是没收到、还是收到但没识别成"
        val isSms = Store.DEFAULT_PKGS.any { it.first == pkg } || Store.isSms(pkg)
        val label = if (selfTest) "自测" else Store.knownName(pkg)
        val watched = pkg in Store.watched()
        // The per-package counter is bumped for every non-self notification before any filtering,
        // so it counts receipts, not captures.
        NoticeLog.bump(pkg)
        if (!watched && !selfTest) {
            if (isSms) NoticeLog.add(pkg, label, "", NoticeLog.Verdict.NOT_WATCHED, 0)
            Diag.reportStat()
            return
        }

        // 总开关关着时一律不接（自测除外）
        if (!Store.nlsEnabled() && !selfTest) {
            NoticeLog.add(pkg, label, "", NoticeLog.Verdict.OFF, 0); Diag.reportStat(); return
        }

        // Without a notification or extras the method returns with no log row.
        val n = sbn.notification ?: return
        val ex = n.extras ?: return

        // 尝试读取所有可能的文本字段，不仅仅是标题和正文。
        val lines = ArrayList<String>()
        // Trims the text, drops blanks and exact repeats, and keeps first-seen order.
        fun put(cs: CharSequence?) {
            val s = cs?.toString()?.trim() ?: ""
            if (s.isNotBlank() && s !in lines) lines.add(s)
        }
        put(ex.getCharSequence(Notification.EXTRA_TITLE))
        put(ex.getCharSequence(Notification.EXTRA_SUB_TEXT))
        put(ex.getCharSequence(Notification.EXTRA_TEXT))
        put(ex.getCharSequence(Notification.EXTRA_BIG_TEXT))
        put(ex.getCharSequence(Notification.EXTRA_SUMMARY_TEXT))
        // The conversation title goes to the front so it leads the joined text.
        ex.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)?.toString()?.trim()
            ?.takeIf { it.isNotBlank() && it !in lines }?.let { lines.add(0, it) }

        // 最近消息（MessagingStyle）
        // 兼容两种序列化：CharSequence[] / Parcelable[]（Bundle）
        runCatching {
            // If the CharSequence array exists, forEach yields Unit and the Parcelable fallback is
            // skipped; per Bundle, text is added before sender.
            ex.getCharSequenceArray(Notification.EXTRA_MESSAGES)?.forEach { put(it) }
                ?: ex.getParcelableArray(Notification.EXTRA_MESSAGES)?.forEach { p ->
                    val b = p as? Bundle ?: return@forEach
                    put(b.getCharSequence("text")); put(b.getCharSequence("sender"))
                }
        }

        // 多行文本（InboxStyle / 折叠通知）
        runCatching {
            ex.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)?.forEach { put(it) }
        }

        // Example: lines "Mom" and "pick up  milk" join to "Mom pick up milk"; anything under 4
        // characters ends as NO_TEXT.
        val text = lines.joinToString(" ").replace("\\s+".toRegex(), " ").trim()
        if (text.length < 4) { NoticeLog.add(pkg, label, text, NoticeLog.Verdict.NO_TEXT, 0); Diag.reportStat(); return }

        // 内容去重（自测不去重，便于反复验证）
        val key = text.hashCode().toString()
        val now = System.currentTimeMillis()
        val last = seen[key]
        if (!selfTest) {
            // Example: first seen at 0 ms, again at 59,000 → DUP; the stored time is not
            // refreshed, so a third copy at 61,000 passes.
            if (last != null && now - last < 60_000) { NoticeLog.add(pkg, label, text, NoticeLog.Verdict.DUP, 0); Diag.reportStat(); return }
            seen[key] = now
            // Past 300 keys the whole map is emptied, so every repeat window restarts.
            if (seen.size > 300) seen.clear()
        }

        // 关键词过滤：被忽略词命中直接丢；
        // 只跟踪词配了就只收含这些词的。
        if (!selfTest) {
            // Ignore words are checked first and win over focus words; both are plain
            // case-sensitive substring tests.
            val ig = Store.ignoreWords()
            if (ig.isNotEmpty() && ig.any { text.contains(it) }) {
                NoticeLog.add(pkg, label, text, NoticeLog.Verdict.IGNORED, 0); Diag.reportStat(); return
            }
            val fo = Store.focusWords()
            if (fo.isNotEmpty() && fo.none { text.contains(it) }) {
                NoticeLog.add(pkg, label, text, NoticeLog.Verdict.IGNORED, 0); Diag.reportStat(); return
            }
        }

        val t = Extractor.parse(text, Store.members, Store.travel(), Store.remindBefore())

        // 自测通知：不入库、不提醒，只回显识别结果，证明整条链路通
        if (selfTest) {
            val summary = if (t.title.isBlank()) "（识别不出事项）" else t.title
            NoticeLog.add(pkg, label, "$text  ⇒ 识别为「$summary」", NoticeLog.Verdict.SELFTEST, t.score)
            NoticeLog.setSelfTest("✅ ${TimeFmt.INSTANCE.timeLabel(System.currentTimeMillis())} 服务链路正常，测试通知已被收到并识别为「$summary」")
            Diag.reportStat(true); return
        }

        // 已在待确认里有同文就不重复追加
        if (Store.pending().any { it.raw == t.raw }) { NoticeLog.add(pkg, label, text, NoticeLog.Verdict.DUP, t.score); Diag.reportStat(); return }

        // 入门槛：可信任务（score≥3）进队列；宽松模式开着时，
        // 有任一叠加信号（score≥1）或广播类通知也收进待确认。
        val solid = t.score >= 3
        val broadcast = t.broadcast
        // Example: score 2 with loose on → PENDING; score 0 but broadcast with loose on → PENDING;
        // score 2 with loose off → LOW_SCORE.
        val loose = Store.loose() && (t.score >= 1 || broadcast)
        if (!solid && !loose) { NoticeLog.add(pkg, label, text, NoticeLog.Verdict.LOW_SCORE, t.score); Diag.reportStat(); return }
        val add = Task(
            title = t.title, kind = t.kind, dueAt = t.dueAt, place = t.place,
            bring = t.bring, assigneeId = t.assignee, source = Source.NOTIFY, raw = t.raw,
            load = t.load, travelMin = t.travelMin,
            remindBefore = Store.remindBefore()
        )
        // Only confirmed tasks get a reminder scheduled; unconfirmed ones still trigger the
        // capture notice.
        add.confirmed = solid && Store.autoAdd()   // 可信的按总开关自动确认；低分或关开关 → 待确认
        Store.add(add)
        if (add.confirmed) ReminderScheduler.schedule(this, add, t.timeExact)
        Notify.notifyCaptured(this, add, add.confirmed)
        NoticeLog.add(pkg, label, text, if (add.confirmed) NoticeLog.Verdict.ADDED else NoticeLog.Verdict.PENDING, t.score)
        Analytics.track("task_add", mapOf("src" to "notify", "kind" to add.kind.name, "due" to (add.dueAt > 0), "place" to (add.place.isNotEmpty()), "bring" to (add.bring.isNotEmpty()), "assigned" to (add.assigneeId.isNotEmpty()), "chore" to false, "load" to add.load, "score" to t.score, "solid" to solid, "flag" to broadcast))
        Diag.reportStat()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null) return
        // An exception anywhere in handle is only logged, so that notification gets no verdict
        // row.
        runCatching { handle(sbn) }.onFailure { android.util.Log.w(TAG, "handle fail: ${it.message}") }
    }

    companion object {
        private const val TAG = "YJZ-NLS"
        // 设置页"自测通知"在通知 tag 里带上这个标记，监听侧据此识别
        const val SELFTEST_TAG = "yjz_selftest"
    }
}
