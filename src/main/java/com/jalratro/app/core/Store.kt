/*
 * Store is a single in-memory holder of family members and tasks, mirrored into one
 * SharedPreferences file as two JSON arrays. init must run first: it binds the preferences, loads
 * both lists, runs a one-time watched-package migration, and on first launch adds demo data.
 * Methods that change tasks re-sort them by due time and then rewrite both whole arrays through
 * persist. The settings accessors read and write single keys directly and never touch the lists.
 */
package com.jalratro.app.core

import android.content.Context
import android.content.SharedPreferences
import com.jalratro.app.model.Member
import com.jalratro.app.model.Source
import com.jalratro.app.model.Task
import com.jalratro.app.model.TaskKind
import com.jalratro.app.model.TaskStatus
import org.json.JSONArray
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID

/** 极简本地存储(SharedPreferences + JSON) */
object Store {
    /**
     * Bound only in init; any settings or persistence call made before init throws because the
     * lateinit property is still unset.
     */
    private lateinit var sp: SharedPreferences
    /**
     * Makes init idempotent, so a second call cannot reload from disk and discard unsaved
     * in-memory edits.
     */
    private var loaded = false
    val members = mutableListOf<Member>()
    val tasks = mutableListOf<Task>()

    fun init(ctx: Context) {
        if (loaded) return
        sp = ctx.applicationContext.getSharedPreferences("jalratro", Context.MODE_PRIVATE)
        load()
        migrateWatchedSms() // 监听名单已含短信源时,把全部短信包回填进去(只跑一次)
        // The "seeded" flag ensures demo data is added at most once; clearAll also sets it, so
        // emptied data is not re-seeded.
        if (!sp.getBoolean("seeded", false)) {
            seed()
            sp.edit().putBoolean("seeded", true).apply()
            persist()
        }
        loaded = true
    }

    fun memberById(id: String?): Member? = members.firstOrNull { it.id == id }
    fun memberName(id: String?): String = memberById(id)?.name ?: "未指派"

    fun byId(id: String?) = tasks.firstOrNull { it.id == id }

    fun pending(): List<Task> = tasks.filter { it.status == TaskStatus.TODO }
    fun chores(): List<Task> = tasks.filter { it.status == TaskStatus.TODO && it.isChore }

    fun add(t: Task) { tasks.add(t); sort(); persist() }
    fun addMember(m: Member) { members.add(m); persist() }
    /**
     * Callers change the task object in place first; this only re-sorts the list and writes
     * everything.
     */
    fun update(t: Task) { sort(); persist() }

    fun complete(id: String) {
        val t = byId(id) ?: return
        t.status = TaskStatus.DONE
        t.doneAt = System.currentTimeMillis()
        if (t.isChore) {
            val doer = t.assigneeId  // the done record stays with whoever did it
            val list = t.rotationList()
            // With a rotation of one member or none, the assignee stays the same. Example: two
            // members with rotationIdx 0 gives (0 + 1) % 2 = 1, so list[1] becomes the assignee.
            if (list.size > 1) {
                t.rotationIdx = (t.rotationIdx + 1) % list.size
                t.assigneeId = list[t.rotationIdx]
            }
            // A chore with no due time (dueAt 0) is completed but not repeated. The step is 1 day
            // for "daily" and a fixed 30 days for "monthly"; any other value, including "weekly"
            // or "", gives 7 days.
            if (t.dueAt > 0) {
                val step = when (t.recur) {
                    "daily" -> 24 * 3600_000L
                    "monthly" -> 30 * 24 * 3600_000L
                    else -> 7 * 24 * 3600_000L
                }
                // The copy is taken while assigneeId holds the next member, so the new occurrence
                // goes to them and carries the advanced rotationIdx.
                tasks.add(t.copy(id = UUID.randomUUID().toString(), status = TaskStatus.TODO,
                    createdAt = System.currentTimeMillis(), doneAt = 0L).also { nt -> nt.dueAt = t.dueAt + step })
            }
            // Restored after the copy so the completed record still names who did it.
            t.assigneeId = doer
        }
        sort(); persist()
    }

    fun remove(id: String) { tasks.removeAll { it.id == id }; persist() }

    /** 一键清空全部演示数据(非演示任务不动) */
    fun clearDemo() { tasks.removeAll { it.demo }; persist() }
    fun demoCount(): Int = tasks.count { it.demo }

    /** 删除成员;名下任务改回"未指派" */
    fun removeMember(id: String) {
        members.removeAll { it.id == id }
        // Assignments are cleared to "" rather than removed, and memberName shows such tasks as
        // unassigned. rotationIds is not touched here.
        tasks.forEach { if (it.assigneeId == id) it.assigneeId = "" }
        persist()
    }
    /**
     * Writes empty arrays directly instead of calling persist, and marks the data as seeded so the
     * next init leaves it empty.
     */
    fun clearAll() {
        tasks.clear(); members.clear()
        sp.edit().putString("tasks", "[]").putString("members", "[]").putBoolean("seeded", true).apply()
    }

    // ---- 设置 ----
    fun loose(): Boolean = sp.getBoolean(KEY_LOOSE, true) // 默认宽松
    fun setLoose(v: Boolean) { sp.edit().putBoolean(KEY_LOOSE, v).apply() }
    fun focusWords(): List<String> = splitWords(sp.getString(KEY_FOCUS, ""))
    fun setFocusWords(v: String) { sp.edit().putString(KEY_FOCUS, v).apply() }
    fun ignoreWords(): List<String> = splitWords(sp.getString(KEY_IGNORE, ""))
    fun setIgnoreWords(v: String) { sp.edit().putString(KEY_IGNORE, v).apply() }
    fun aiEnhance(): Boolean = sp.getBoolean("ai_enhance", false)
    fun setAiEnhance(v: Boolean) { sp.edit().putBoolean("ai_enhance", v).apply() }
    fun autoAdd(): Boolean = sp.getBoolean(KEY_AUTO, true)
    fun setAutoAdd(v: Boolean) { sp.edit().putBoolean(KEY_AUTO, v).apply() }
    fun nlsEnabled(): Boolean = sp.getBoolean(KEY_NLS, false)
    fun setNlsEnabled(v: Boolean) { sp.edit().putBoolean(KEY_NLS, v).apply() }
    fun remindBefore(): Int = sp.getInt(KEY_REMIND, 30)
    fun setRemindBefore(v: Int) { sp.edit().putInt(KEY_REMIND, v).apply() }
    fun travel(): Int = sp.getInt(KEY_TRAVEL, 20)
    fun setTravel(v: Int) { sp.edit().putInt(KEY_TRAVEL, v).apply() }

    /** 监听的包名集合;未设置时用默认名单 */
    fun watched(): Set<String> = sp.getStringSet(KEY_WATCHED, null) ?: defaultWatched
    fun setWatched(v: Set<String>) { sp.edit().putStringSet(KEY_WATCHED, v).apply() }

    fun isSms(pkg: String): Boolean = pkg in SMS_PKGS
    /**
     * Looks up a label from DEFAULT_PKGS first, then uses "短信" for SMS packages, and otherwise
     * returns the package name itself. For example, "com.vivo.mms" gives 短信.
     */
    fun knownName(pkg: String): String =
        DEFAULT_PKGS.firstOrNull { it.first == pkg }?.second ?: if (isSms(pkg)) "短信" else pkg

    // ---- 持久化 ----
    private val defaultWatched: Set<String> by lazy {
        (SMS_PKGS + DEFAULT_PKGS.map { it.first }).toSet()
    }
    /**
     * Each array is parsed in its own try block, so corrupt task data does not cost the members. A
     * bad entry stops its loop and keeps only the entries parsed before it.
     */
    private fun load() {
        tasks.clear(); members.clear()
        try {
            val ma = JSONArray(sp.getString("members", "[]"))
            for (i in 0 until ma.length()) members.add(Member.fromJson(ma.getJSONObject(i)))
        } catch (_: Throwable) {}
        try {
            val ta = JSONArray(sp.getString("tasks", "[]"))
            for (i in 0 until ta.length()) tasks.add(Task.fromJson(ta.getJSONObject(i)))
        } catch (_: Throwable) {}
        sort()
    }
    /**
     * Both arrays go into one editor, and apply writes them asynchronously.
     */
    fun persist() {
        sp.edit()
            .putString("members", JSONArray().apply { members.forEach { put(it.toJson()) } }.toString())
            .putString("tasks", JSONArray().apply { tasks.forEach { put(it.toJson()) } }.toString())
            .apply()
    }
    /**
     * A dueAt of 0 means no due time, so such tasks sort last; sortBy is stable, so tasks with
     * equal keys keep their order.
     */
    private fun sort() {
        tasks.sortBy { if (it.dueAt == 0L) Long.MAX_VALUE else it.dueAt }
    }

    /** 监听名单里已有短信源时,把缺失的短信包补进去;只执行一次 */
    private fun migrateWatchedSms() {
        // The flag is saved even when nothing changes, so this runs at most once per install.
        if (sp.getBoolean(KEY_WATCHED_SMS_MIGRATED, false)) return
        val cur = sp.getStringSet(KEY_WATCHED, null)
        val ed = sp.edit().putBoolean(KEY_WATCHED_SMS_MIGRATED, true)
        // Applies only to a saved list that already contains an SMS package. The set is copied
        // first because the one returned by getStringSet must not be modified.
        if (cur != null && cur.any(::isSms)) ed.putStringSet(KEY_WATCHED, LinkedHashSet(cur).apply { addAll(SMS_PKGS) })
        ed.apply()
    }

    // 各品牌系统短信应用的包名,按包名精确匹配
    val SMS_PKGS = listOf(
        "com.android.mms",                // 通用
        "com.google.android.apps.messaging",
        "com.samsung.android.messaging",
        "com.android.messaging",
        "com.miui.smsextra",              // 小米
        "com.android.mms.service",
        "com.coloros.mms",                // OPPO
        "com.oppo.mms",
        "com.vivo.mms",                   // vivo
        "com.vivo.message",
        "com.huawei.message",             // 华为
        "com.huawei.mms",
        "com.meizu.mms",                  // 魅族
        "com.smartisan.mms",
        "com.zte.mms",
        "org.codeaurora.mms",
    )
    val DEFAULT_PKGS = listOf(
        "com.tencent.mm" to "微信",
        "com.tencent.mobileqq" to "QQ",
        "com.tencent.wework" to "企业微信",
        "com.alibaba.android.rimet" to "钉钉",
    )

    const val KEY_LOOSE = "loose_mode"
    const val KEY_FOCUS = "focus_words"
    const val KEY_IGNORE = "ignore_words"
    const val KEY_AUTO = "auto_add"
    const val KEY_NLS = "nls_enabled"
    const val KEY_REMIND = "default_remind"
    const val KEY_TRAVEL = "default_travel"
    const val KEY_WATCHED = "watched_packages"
    private const val KEY_WATCHED_SMS_MIGRATED = "watched_sms_migrated_v132"
    /**
     * Splits on ASCII and full-width commas and semicolons, the enumeration comma, newline and
     * space, and drops empty pieces. For example, "a，b; c" gives [a, b, c].
     */
    private fun splitWords(s: String?): List<String> =
        (s ?: "").split(",", "，", "、", ";", "；", "\n", " ").map { it.trim() }.filter { it.isNotEmpty() }

    /** 首次启动时写入两位示例成员和三条演示任务 */
    private fun seed() {
        val dad = Member(name = "爸爸", role = "家长", color = 0xFF214B5D.toInt())
        val mom = Member(name = "妈妈", role = "家长", color = 0xFFD94603.toInt())
        members.add(dad); members.add(mom)
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now()
        // From 15:00 onward the pickup demo is moved to tomorrow, so it is not already overdue: at
        // 16:10 it is due tomorrow at 15:00, and at 14:59 it is due today.
        val pastThree = !LocalTime.now().isBefore(LocalTime.of(15, 0))
        // Converts a day offset from today and a clock time into epoch milliseconds in the
        // device's time zone.
        fun ts(d: Long, hh: Int, mm: Int) =
            LocalDateTime.of(today.plusDays(d), LocalTime.of(hh, mm)).atZone(zone).toInstant().toEpochMilli()

        tasks.add(Task(title = "接孩子", kind = TaskKind.PICKUP, dueAt = ts(if (pastThree) 1L else 0L, 15, 0),
            place = "学校北门", bring = "跳绳", assigneeId = dad.id, source = Source.SHARE,
            raw = "老师：明天下午3点放学，记得带跳绳，北门接", travelMin = 20, remindBefore = 30, demo = true,
            recur = ""))
        tasks.add(Task(title = "交物业费", kind = TaskKind.PAYMENT, dueAt = ts(3, 20, 0), place = "物业", assigneeId = mom.id,
            source = Source.NOTIFY, raw = "物业通知：本月物业费 3 日内缴纳", travelMin = 0, demo = true))
        // The rotation starts with dad at index 0, so completing this chore hands it to mom.
        tasks.add(Task(title = "周末大扫除", kind = TaskKind.HOUSEHOLD, dueAt = ts(5, 9, 0), assigneeId = dad.id,
            source = Source.MANUAL, recur = "weekly", rotationIds = "${dad.id},${mom.id}", rotationIdx = 0, demo = true))
    }
}
