/*
 * Keeps at most one pending alarm per task. triggerAt works out the reminder moment, nextFireAt
 * decides whether that moment is still usable, and schedule or snooze set the alarm, exact when
 * the platform allows it. Every call shares one PendingIntent per task id, so setting an alarm
 * again replaces the earlier one and cancel removes it.
 */
package com.jalratro.app.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.jalratro.app.model.Task

/**
 * 闹钟调度：每个事项只排下一次触发。
 */
object ReminderScheduler {

  /**
   * The request code is the id's hashCode and the intent has no action, so every call for one id
   * matches the same PendingIntent.
   */
  private fun pi(ctx: Context, id: String): PendingIntent =
    PendingIntent.getBroadcast(ctx, id.hashCode(),
      Intent(ctx, ReminderReceiver::class.java).putExtra("task_id", id),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

  fun cancel(ctx: Context, taskId: String) =
    (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pi(ctx, taskId))

  /** 这次该向用户提醒的时刻；0 = 此刻没有该提醒的事 */
  fun nextFireAt(t: Task, now: Long, allowPast: Boolean = false): Long {
    if (t.demo) return 0L // 示例事项不扰人
    val base = triggerAt(t)
    if (base <= 0L) return 0L
    return when {
      // Example: due 18:00 with travel 30 and remind 10 gives a trigger of 17:20. At 17:30 the
      // alarm fires 1 s later only if allowPast is set, and at 18:05 the result is 0.
      base > now -> base
      // 已过提醒时刻但还没到点：1 秒后即响
      allowPast && t.dueAt > now -> now + 1000L
      else -> 0L // 已过点 → 不再补发
    }
  }

  fun rescheduleAll(ctx: Context) {
    Store.pending().forEach { t ->
      if (!t.demo && t.dueAt > 0) schedule(ctx, t) else cancel(ctx, t.id)
    }
  }

  fun schedule(ctx: Context, t: Task, allowPast: Boolean = false) {
    val alarmMgr = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val pi = pi(ctx, t.id)
    val at = nextFireAt(t, System.currentTimeMillis(), allowPast)
    // With no usable time, any alarm still set for this task is cleared.
    if (at <= 0L) return alarmMgr.cancel(pi)
    // From API 31 exact alarms need canScheduleExactAlarms, and without it the inexact set may
    // arrive late. Errors are swallowed, which leaves no alarm set.
    val canExact = if (Build.VERSION.SDK_INT >= 31) alarmMgr.canScheduleExactAlarms() else true
    runCatching {
      // 闹钟需要精确到点，否则 Doze 下会被"批量延迟"，提醒迟到
      if (canExact) alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
      else alarmMgr.set(AlarmManager.RTC_WAKEUP, at, pi)
    }
  }

  fun triggerAt(t: Task): Long {
    if (t.dueAt <= 0) return 0L
    var trigger = t.dueAt
    if (t.travelMin > 0) trigger -= t.travelMin * 60_000L   // 出发型：按路程倒推
    trigger -= t.remindBefore * 60_000L                     // 「提前」= 用户声明要的提醒提前量
    return trigger
  }

  /** "稍后再提醒"：等 [minutes] 分钟后再响一次 */
  fun snooze(ctx: Context, taskId: String, minutes: Int) {
    val alarmMgr = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Multiplying by 60_000L keeps the math in Long. Demo status and due time are not checked
    // here.
    val at = System.currentTimeMillis() + minutes * 60_000L
    val pi = pi(ctx, taskId)
    val canExact = if (Build.VERSION.SDK_INT >= 31) alarmMgr.canScheduleExactAlarms() else true
    runCatching {
      if (canExact) alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
      else alarmMgr.set(AlarmManager.RTC_WAKEUP, at, pi)
    }
  }
}
