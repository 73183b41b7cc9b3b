/*
 * Builds an ordered, duplicate-free list of packages that can be chosen as notification sources.
 * Built-in common packages from Store come first, then SMS handlers from three lookups, then
 * packages that NoticeLog has counted notices for. Each lookup feeds the same local put, and the
 * first entry for a package wins.
 */
package com.jalratro.app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Telephony

/**
 * 列出可作为通知来源的应用候选，供勾选。
 */
object Apps {

    data class Candidate(val pkg: String, val label: String, val note: String)

    /**
     * getApplicationInfo throws when the package is absent, and runCatching turns that into false.
     */
    private fun isInstalled(ctx: Context, pkg: String): Boolean = runCatching {
        ctx.packageManager.getApplicationInfo(pkg, 0)
        true
    }.getOrDefault(false)

    /**
     * Returns null when the package cannot be resolved, so callers can fall back to another label.
     */
    fun appLabel(ctx: Context, pkg: String): String? = runCatching {
        val pm = ctx.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    }.getOrNull()

    /** 拼候选列表：常见包在前，短信类居中，收过通知的在后；同一包只保留第一次出现。 */
    fun candidates(ctx: Context): List<Candidate> {
        // Insertion order fixes the output order, and membership here is the deduplication check.
        val seen = LinkedHashMap<String, Candidate>()
        fun put(pkg: String?, label: String?, note: String) {
            val p = pkg?.trim().orEmpty()
            if (p.isEmpty() || p in seen) return
            // Label fallback is a non-blank given label, then the installed label, then the
            // package name itself.
            seen[p] = Candidate(p, label?.takeIf { !it.isBlank() } ?: appLabel(ctx, p) ?: p, note)
        }
        // 1) 内置常见包
        for ((p, l) in Store.DEFAULT_PKGS) put(p, l, "")
        // 2) 默认短信包 / 短信应用 / 能处理 smsto:10086 的包
        runCatching {
            val defSms = Telephony.Sms.getDefaultSmsPackage(ctx)
            put(defSms, if (Store.isSms(defSms ?: "")) "短信" else null, "本机默认短信")
        }
        Store.SMS_PKGS.forEach { pn ->
            if (isInstalled(ctx, pn)) put(pn, "短信", "短信应用")
        }
        runCatching {
            val pm = ctx.packageManager
            val probe = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086"))
            @Suppress("DEPRECATION")
            pm.queryIntentActivities(probe, 0).forEach { r ->
                val pn = r.activityInfo?.packageName
                put(pn, if (Store.isSms(pn ?: "")) "短信" else null, "可收发短信")
            }
        }
        // 3) 通知监听看见过的
        runCatching {
            // The note carries the per-package count, for example "最近收到 3 条通知".
            NoticeLog.counts().forEach { (pkg, n) ->
                put(pkg, null, "最近收到 $n 条通知")
            }
        }
        return seen.values.toList()
    }
}
