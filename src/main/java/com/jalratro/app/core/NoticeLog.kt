/*
 * Keeps a notification diagnostic log in the "notice_log" SharedPreferences, along with
 * per-package counters, connection state, a WeChat baseline time and a self-test string. init must
 * run first: while sp is null, every write silently does nothing and every read returns its
 * default. Log entries are stored as one JSON array string under "entries" and per-package counts
 * as one JSON object under "counts". Each change reads the whole value, modifies it, and writes it
 * back.
 */
package com.jalratro.app.core

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

// 通知识别诊断日志：记录「通知来了 → 判定结果」，用户能看见哪些通知没被记下、
// 为什么没被记下。
object NoticeLog {

    /**
     * Entries store the constant's name, so renaming a constant makes older entries load as
     * NO_TEXT.
     */
    enum class Verdict(val label: String) {
        ADDED("已记下"),
        PENDING("放进待确认"),
        NO_TEXT("通知里没有文字"),
        LOW_SCORE("不像一件事"),
        DUP("60 秒内重复"),
        NOT_WATCHED("不在监听名单"),
        IGNORED("命中忽略词/关注词"),
        OFF("自动记录已关闭"),
        SELFTEST("自测通知（服务链路正常）"),
    }

    data class Entry(
        val ts: Long,
        val pkg: String,
        val app: String,
        val head: String,   // 通知文字开头（空白合并，超长截断）
        val verdict: Verdict,
        val score: Int,
    )

    private const val PREFS = "notice_log"
    private const val MAX = 60
    /**
     * The maximum number of characters kept from the text before "…" is appended, so a head can be
     * up to 97 characters long.
     */
    const val HEAD = 96
    private var sp: SharedPreferences? = null

    fun init(ctx: Context) {
        // Only the first call creates the handle; later calls are ignored.
        if (sp == null) sp = ctx.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun add(pkg: String, app: String, text: String, verdict: Verdict, score: Int) {
        val s = sp ?: return
        // Any failure while reading or building JSON is swallowed, and the new entry is simply
        // lost.
        runCatching {
            val arr = readRaw()
            arr.add(
                Entry(
                    System.currentTimeMillis(), pkg, app,
                    text.replace(Regex("""\s+"""), " ").trim().let {
                        if (it.length > HEAD) it.substring(0, HEAD) + "…" else it
                    },
                    verdict, score,
                )
            )
            // New entries go at the end, so this drops the oldest. With 60 stored, adding one
            // gives 61 and removes one.
            while (arr.size > MAX) arr.removeAt(0)
            val out = JSONArray()
            arr.forEach { e ->
                out.put(
                    JSONObject()
                        .put("ts", e.ts)
                        .put("pkg", e.pkg).put("app", e.app).put("head", e.head)
                        .put("v", e.verdict.name).put("s", e.score)
                )
            }
            s.edit().putString("entries", out.toString()).apply()
        }
    }

    // 最新的在前
    fun entries(): List<Entry> = readRaw().asReversed()

    fun clear() {
        // Writes an empty array rather than removing the key. Counts and connection state are left
        // alone.
        sp?.edit()?.putString("entries", "[]")?.apply()
    }

    fun total(): Int {
        val s = sp ?: return 0
        return runCatching {
            val o = JSONObject(s.getString("counts", "{}") ?: "{}")
            // Sums every package's count. A missing or malformed object gives 0.
            o.keys().asSequence().sumOf { o.optInt(it, 0) }
        }.getOrDefault(0)
    }

    // 按来源计数（包名→累计次数）
    fun bump(pkg: String) {
        val s = sp ?: return
        runCatching {
            val o = JSONObject(s.getString("counts", "{}") ?: "{}")
            // A missing package reads as 0, so its first bump stores 1.
            o.put(pkg, o.optInt(pkg, 0) + 1)
            s.edit().putString("counts", o.toString()).apply()
        }
    }

    // 单个来源的累计次数
    fun count(pkg: String): Int {
        val s = sp ?: return 0
        return runCatching {
            JSONObject(s.getString("counts", "{}") ?: "{}").optInt(pkg, 0)
        }.getOrDefault(0)
    }
    fun bumpConnect() {
        // Raises the count by one, stamps the time and sets connected in a single edit.
        sp?.edit()?.putInt("connect_count", connectCount() + 1)
            ?.putLong("last_connected", System.currentTimeMillis())
            ?.putBoolean("connected", true)?.apply()
    }

    fun resetCount(pkg: String) {
        val s = sp ?: return
        runCatching {
            val o = JSONObject(s.getString("counts", "{}") ?: "{}")
            // Keeps the key with 0 instead of removing it, so the package still appears in
            // counts().
            o.put(pkg, 0)
            s.edit().putString("counts", o.toString()).apply()
        }
    }

    // 只清零各来源计数，不动原始记录
    fun resetCounts() { sp?.edit()?.putString("counts", "{}")?.apply() }

    fun counts(): List<Pair<String, Int>> {
        val s = sp ?: return emptyList()
        return runCatching {
            val o = JSONObject(s.getString("counts", "{}") ?: "{}")
            // Highest count first.
            o.keys().asSequence().map { it to o.optInt(it, 0) }
                .sortedByDescending { it.second }.toList()
        }.getOrDefault(emptyList())
    }

    fun connectCount(): Int = sp?.getInt("connect_count", 0) ?: 0

    // 上次连接的时间（0=从未）
    fun lastConnectedAt(): Long = sp?.getLong("last_connected", 0L) ?: 0L
    /**
     * Updates only the timestamp; the count and the connected flag are unchanged.
     */
    fun markConnected() { sp?.edit()?.putLong("last_connected", System.currentTimeMillis())?.apply() }

    fun setConnected(v: Boolean) { sp?.edit()?.putBoolean("connected", v)?.apply() }

    fun connected(): Boolean = sp?.getBoolean("connected", false) ?: false

    // 微信补录的基准时间（无记忆=0）
    fun setWechatBaselineAt(v: Long) { sp?.edit()?.putLong("mm_base_at", v)?.apply() }

    fun wechatBaselineAt(): Long = sp?.getLong("mm_base_at", 0L) ?: 0L

    // 自测结果
    fun setSelfTest(v: String) { sp?.edit()?.putString("selftest", v)?.apply() }

    fun selfTest(): String = sp?.getString("selftest", "") ?: ""

    /**
     * Returns entries oldest first. An unknown verdict name becomes NO_TEXT. Unparseable storage
     * gives an empty list, so the next add replaces it with only the new entry.
     */
    private fun readRaw(): MutableList<Entry> {
        val s = sp ?: return mutableListOf()
        return runCatching {
            val arr = JSONArray(s.getString("entries", "[]"))
            MutableList(arr.length()) { i ->
                val o = arr.getJSONObject(i)
                Entry(
                    o.optLong("ts"), o.optString("pkg"), o.optString("app"),
                    o.optString("head"),
                    runCatching { Verdict.valueOf(o.optString("v")) }
                        .getOrDefault(Verdict.NO_TEXT),
                    o.optInt("s"),
                )
            }
        }.getOrDefault(mutableListOf())
    }
}
