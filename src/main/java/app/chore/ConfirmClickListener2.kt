/*
 * Handles the three buttons of ConfirmActivity, chosen by the action code passed in when the
 * listener is built. Each branch reads the activity's form fields and shared state (task, draft,
 * kind, assigneeId, recurIndex, source) rather than holding its own. The save branch copies the
 * form into the activity's task, sets up rotation for recurring items, writes the task to Store,
 * schedules its reminder, logs an event and closes the activity.
 */
package app.chore

import android.app.TimePickerDialog
import android.view.View
import android.widget.Toast
import com.jalratro.app.core.Extractor
import com.jalratro.app.core.ReminderScheduler
import com.jalratro.app.core.Store
import com.jalratro.app.model.Source
import com.jalratro.app.model.TaskStatus
import com.jalratro.app.ui.ConfirmActivity
import com.jalratro.app.util.Analytics
import java.util.Calendar

/** 确认页的按钮：0 重新拆解，1 设/改时间，其余为确认存入。 */
class ConfirmClickListener2(private val activity: ConfirmActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
        0 -> { // 重新拆解：输入有字就重新解析成草稿
            val raw = activity.b.etRaw.text.toString()
            val msg = if (raw.isBlank()) {
                "先写一句或粘一段文字"
            } else {
                // Parsing uses the current members, travel and reminder settings from Store, and
                // the result replaces the draft shown in the form.
                activity.applyDraft(Extractor.parse(raw, Store.members, Store.travel(), Store.remindBefore()))
                "已重新拆解，可手动修改"
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
        1 -> { // 设/改时间（时分），已有时间时从该时间起选
            val calendar = Calendar.getInstance()
            val existingTask = activity.task
            // A dueAt of 0 or less means no time is set, so the picker opens at the current time.
            if (existingTask.dueAt > 0) calendar.timeInMillis = existingTask.dueAt
            TimePickerDialog(activity, DueTimeListener(activity), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true).show()
        }
        else -> { // 确认存入
            // Title fallback order: the typed title, then the draft's title, then the first 18
            // characters of the raw text.
            val title = activity.b.etTitle.text.toString().trim()
                .ifEmpty { activity.draft?.title ?: activity.b.etRaw.text.toString().trim().take(18) }
            if (title.isEmpty()) { Toast.makeText(activity, "写个事项名再存吧", Toast.LENGTH_SHORT).show(); return }
            val t = activity.task
            t.title = title
            t.kind = activity.kind
            t.place = activity.b.etPlace.text.toString().trim()
            t.bring = activity.b.etBring.text.toString().trim()
            t.assigneeId = activity.assigneeId
            t.raw = activity.b.etRaw.text.toString().trim()
            // Non-numeric input falls back to 0 minutes of travel and a 30-minute reminder.
            t.travelMin = activity.b.etTravel.text.toString().toIntOrNull() ?: 0
            t.remindBefore = activity.b.etRemind.text.toString().toIntOrNull() ?: 30
            // Clamps the selected index into the list, so an index of 5 with three values picks
            // the last one.
            t.recur = activity.recurValues[activity.recurIndex.coerceIn(0, activity.recurValues.size - 1)]
            t.source = activity.source
            t.status = TaskStatus.TODO
            t.confirmed = true
            // 只有重复的才进轮换；不重复则清空轮换
            if (t.recur.isNotEmpty()) {
                val ids = Store.members.map { it.id }
                t.rotationIds = ids.joinToString(",")
                // Rotation starts at the assignee's position among members, or at 0 if they are
                // not a member. With members [a, b, c], assignee b gives index 1, and an empty
                // assignee gives 0 and becomes a.
                val cur = ids.indexOf(t.assigneeId).takeIf { it >= 0 } ?: 0
                t.rotationIdx = cur
                if (t.assigneeId.isEmpty() && ids.isNotEmpty()) t.assigneeId = ids[cur]
            } else {
                t.rotationIds = ""; t.rotationIdx = 0
            }
            // newTask decides whether Store gets a new entry or an overwrite of the existing one.
            if (activity.newTask) Store.add(t) else Store.update(t)
            // Without a draft, the time is treated as exact.
            ReminderScheduler.schedule(activity, t, activity.draft?.timeExact ?: true)
            // Any source not listed, including none, is logged as manual.
            val src = when (activity.source) { Source.NOTIFY -> "notify"; Source.VOICE -> "voice"; Source.PHOTO -> "photo"; Source.SHARE -> "share"; else -> "manual" }
            Analytics.track("task_add", mapOf(
                "src" to src, "kind" to t.kind.name, "due" to (t.dueAt > 0),
                "place" to t.place.isNotEmpty(), "bring" to t.bring.isNotEmpty(),
                "assigned" to t.assigneeId.isNotEmpty(), "chore" to t.isChore,
                "edit" to !activity.newTask, "load" to t.load
            ))
            val msg = when {
                t.dueAt <= 0 && t.recur.isEmpty() -> "记下了"
                else -> "记下了，到点会喊你"
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            activity.finish()
        }
        }
    }
}
