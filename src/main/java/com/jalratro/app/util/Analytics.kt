package com.jalratro.app.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.time.LocalDate

/**
 * 使用统计。没有接任何统计服务：事件只写进本机日志（Logcat），不出本机。
 * 开关存在 SharedPreferences 里。
 */
object Analytics {
    private const val TAG = "YJZ-Stat"
    private var sp: SharedPreferences? = null

    fun init(ctx: Context) {
        if (sp == null) sp = ctx.applicationContext.getSharedPreferences("analytics", Context.MODE_PRIVATE)
    }

    fun isEnabled(): Boolean = sp?.getBoolean("enabled", true) ?: false

    fun setEnabled(v: Boolean) { sp?.edit()?.putBoolean("enabled", v)?.apply() }

    fun track(event: String, props: Map<String, Any?> = emptyMap()) {
        if (!isEnabled()) return
        Log.i(TAG, "$event $props")
    }

    /** 同一个 key 每天最多记一次。 */
    fun trackDaily(key: String, event: String, props: Map<String, Any?>) {
        val s = sp ?: return
        val today = LocalDate.now().toString()
        if (s.getString("daily_$key", "") == today) return
        s.edit().putString("daily_$key", today).apply()
        track(event, props)
    }
}
