/*
 * Posts the app's notifications on three channels: a receipt for a task that was noted
 * automatically, a reminder with Done and Snooze buttons, and a silent self-test. Each poster
 * calls ensureChannels first and swallows posting errors with runCatching. Notification ids and
 * request codes come from the task id's hashCode, so cancel and TaskActionReceiver can find them
 * again from the id alone.
 */
package com.jalratro.app.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jalratro.app.R
import com.jalratro.app.model.Task
import com.jalratro.app.ui.ConfirmActivity
import com.jalratro.app.ui.MainActivity

object Notify {
  const val CH_REMIND  = "remind"   // 提醒到点：高优，响+震
  const val CH_CAPTURE = "capture"  // 已帮你记下：默认优先级
  const val CH_CHECK   = "check"    // 自检测试：低优，不响不震

  /**
   * A channel is created only when getNotificationChannel returns null, so the importance,
   * vibration and sound set here take effect only on first creation. Existing channels are left
   * untouched.
   */
  fun ensureChannels(ctx: Context) {
    val nm = ctx.getSystemService(NotificationManager::class.java)
    if (nm.getNotificationChannel(CH_REMIND) == null) {
      val ch = NotificationChannel(CH_REMIND, "到点提醒 / 该出发了", NotificationManager.IMPORTANCE_HIGH).apply {
        description = "事项到点、以及按路程倒推的出发提醒"
        enableVibration(true)
      }
      nm.createNotificationChannel(ch)
    }
    if (nm.getNotificationChannel(CH_CAPTURE) == null) {
      val ch = NotificationChannel(CH_CAPTURE, "已帮你记下", NotificationManager.IMPORTANCE_DEFAULT).apply {
        description = "自动记录到的事情，点开可核对或改派"
      }
      nm.createNotificationChannel(ch)
    }
    if (nm.getNotificationChannel(CH_CHECK) == null) {
      val ch = NotificationChannel(CH_CHECK, "自检", NotificationManager.IMPORTANCE_LOW).apply {
        description = "通知捕获自检用的测试通知，不出声"
        enableVibration(false)
        setSound(null, null)
      }
      nm.createNotificationChannel(ch)
    }
  }

  /** 自动从通知里记下一件事后发出回执 */
  fun notifyCaptured(ctx: Context, t: Task, recorded: Boolean) {
    ensureChannels(ctx)
    // Joins the time text with the optional place and things to bring, separated by " · ". Empty
    // parts are skipped, so a place with no bring gives "<time> · <place>".
    val sub = buildString {
      append(TimeFmt.INSTANCE.whenText(t.dueAt))
      if (t.place.isNotEmpty()) append(" · ${t.place}")
      if (t.bring.isNotEmpty()) append(" · 带${t.bring}")
    }
    val receipt = NotificationCompat.Builder(ctx, CH_CAPTURE).apply {
      setSmallIcon(R.drawable.ic_bell)
      setContentTitle(if (recorded) "已帮你记下：${t.title}" else "发现一件事：${t.title}（待确认）")
      setContentText(sub)
      setStyle(NotificationCompat.BigTextStyle().bigText("$sub\n点开可核对、改派给家人"))
      setAutoCancel(true)
      // The tap and the assign button both open ConfirmActivity with the same "task_id". Their
      // different request codes (hash and hash + 7) keep them as separate PendingIntents.
      setContentIntent(pi(ctx, ConfirmActivity::class.java, t.id.hashCode(), t.id))
      addAction(0, "指派给家人", pi(ctx, ConfirmActivity::class.java, t.id.hashCode() + 7, t.id))
    }.build()
    // The receipt uses hash + 500 so it does not replace a reminder posted under the bare hash.
    runCatching { NotificationManagerCompat.from(ctx).notify(t.id.hashCode() + 500, receipt) }
  }

  fun notifyReminder(ctx: Context, t: Task) {
    ensureChannels(ctx)
    val whenTxt = TimeFmt.INSTANCE.whenText(t.dueAt)
    val leave = TimeFmt.INSTANCE.leaveText(t.dueAt, t.travelMin)
    // The leave-by wording is used only when there is travel time and leaveText returned text.
    // With travelMin 0 the title uses the due wording and the body starts with the due time.
    val showLeave = leave.isNotEmpty() && t.travelMin > 0
    val title = if (showLeave) "该出发了 · ${t.title}" else "到点了 · ${t.title}"
    val body = buildString {
      if (showLeave) append("$leave（$whenTxt）") else append(whenTxt)
      if (t.place.isNotEmpty()) append(" · ${t.place}")
      if (t.bring.isNotEmpty()) append(" · 带${t.bring}")
      // The assignee is appended only when Store finds the member and the name is not blank.
      val m = Store.memberById(t.assigneeId)?.name
      if (!m.isNullOrBlank()) append(" · $m")
      if (t.recur.isNotEmpty()) append(" · 轮换家务")
    }
    val n = NotificationCompat.Builder(ctx, CH_REMIND).apply {
      setSmallIcon(R.drawable.ic_bell)
      setContentTitle(title)
      setContentText(body)
      setStyle(NotificationCompat.BigTextStyle().bigText(body))
      priority = NotificationCompat.PRIORITY_HIGH
      setCategory(NotificationCompat.CATEGORY_REMINDER)
      setAutoCancel(true)
      setContentIntent(pi(ctx, ConfirmActivity::class.java, t.id.hashCode(), t.id))
      // 快捷动作：完成 / 稍后再提醒
      addAction(0, "已完成", actionPi(ctx, TaskActionReceiver.ACTION_DONE, t.id, t.id.hashCode() + 1))
      addAction(0, "10 分钟后再提醒", actionPi(ctx, TaskActionReceiver.ACTION_SNOOZE, t.id, t.id.hashCode() + 2))
    }.build()
    // Posted under the bare hash, which is the id that cancel and TaskActionReceiver remove.
    // Posting again for the same task replaces the earlier reminder.
    runCatching { NotificationManagerCompat.from(ctx).notify(t.id.hashCode(), n) }
  }

  /** 通知「完成 / 稍后再提醒」按钮：广播给 TaskActionReceiver */
  private fun actionPi(ctx: Context, action: String, taskId: String, req: Int): PendingIntent =
    PendingIntent.getBroadcast(
      ctx, req,
      Intent(ctx, TaskActionReceiver::class.java).setAction(action).putExtra("task_id", taskId),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

  /**
   * Clears both the reminder (hash) and its receipt (hash + 500). Each cancel is wrapped
   * separately, so a failure in one does not stop the other.
   */
  fun cancel(ctx: Context, taskId: String) {
    runCatching { NotificationManagerCompat.from(ctx).cancel(taskId.hashCode()) }
    // 清掉「已帮你记下」回执
    runCatching { NotificationManagerCompat.from(ctx).cancel(taskId.hashCode() + 500) }
  }

  /** 点通知打开指定页面，可带上事项 id */
  private fun pi(ctx: Context, c: Class<*>, req: Int, tag: String? = null): PendingIntent =
    PendingIntent.getActivity(
      ctx, req,
      Intent(ctx, c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).also { i -> tag?.let { i.putExtra("task_id", it) } },
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

  /** 打开 APP 的通用入口（首页） */
  fun openAppPi(ctx: Context): PendingIntent =
    pi(ctx, MainActivity::class.java, 9999)

  /** 自检测试通知：验证通知能否发出并被捕获 */
  fun sendSelfTest(ctx: Context) {
    ensureChannels(ctx)
    val n = NotificationCompat.Builder(ctx, CH_CHECK).apply {
      setSmallIcon(R.drawable.ic_bell)
      setContentTitle("一家之计自检")
      setContentText("明天下午4:30接孩子，记得带园服")
      setStyle(NotificationCompat.BigTextStyle().bigText("明天下午4:30接孩子，记得带园服"))
      priority = NotificationCompat.PRIORITY_LOW
      setAutoCancel(true)
    }.build()
    // The tag and id pair must match cancelSelfTest. The tag keeps this notification apart from
    // untagged task notifications whose hash could equal 9301.
    runCatching { NotificationManagerCompat.from(ctx).notify("yjz_selftest", 9301, n) }
  }

  fun cancelSelfTest(ctx: Context) {
    runCatching { NotificationManagerCompat.from(ctx).cancel("yjz_selftest", 9301) }
  }
}
