/*
 * Handles the Done and Snooze buttons on a reminder. It reads the task id from "task_id", then
 * either completes the task and cancels its alarm or pushes the alarm back 10 minutes. In both
 * cases it finally removes the reminder posted under the id's hashCode. A broadcast without an id
 * or with any other action does nothing.
 */
package com.jalratro.app.core

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jalratro.app.util.Analytics

/**
 * 通知快捷动作：在提醒通知上直接点「已完成」/「稍后再提醒」，
 * 不用打开 APP 也能处理。
 *
 * 已完成：记为完成、清掉通知、取消到点闹钟。
 * 稍后再提醒：把同一事项的到点闹钟延后 10 分钟再响一次，不改待办本身。
 */
class TaskActionReceiver : BroadcastReceiver() {
  companion object {
    const val ACTION_DONE = "com.jalratro.app.ACTION_DONE"
    const val ACTION_SNOOZE = "com.jalratro.app.ACTION_SNOOZE"
  }

  override fun onReceive(context: Context, intent: Intent) {
    // 先确保 Store 已加载
    Store.init(context)
    val id = intent.getStringExtra("task_id") ?: return
    when (intent.action) {
      ACTION_DONE -> {
        Store.byId(id)?.let { t ->
          Analytics.track("task_done", mapOf(
            "kind" to t.kind.name, "chore" to t.isChore,
            "rotated" to t.rotationList().isNotEmpty(), "via" to "notify"))
        }
        Store.complete(id)
        // 重复型家务：给轮换出的下一条待办排提醒（同「家务」页）
        Store.byId(id)?.takeIf { it.isChore }?.let { t -> Store.pending().firstOrNull { it.title == t.title && it.isChore } }
          ?.let { ReminderScheduler.schedule(context, it) }
        Notify.cancel(context, id)   // 已完成：把这条提醒通知先清掉，App 内回执也会消失
        ReminderScheduler.cancel(context, id)
      }
      ACTION_SNOOZE -> ReminderScheduler.snooze(context, id, 10)
      else -> return
    }
    // 把这条提醒通知划掉（已完成=已处理；稍后=10分钟后会再响，现在先收起）
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
      .cancel(id.hashCode())
  }
}
