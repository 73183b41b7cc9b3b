/*
 * Shows one task as an editable form, either loaded from the store by id or built from shared text
 * or an image, and writes it back with reminders on save. onCreate picks the task, fills the
 * fields through bindTask or applyDraft, and wires the controls. The local parser and the refine
 * callback both feed applyDraft, and reparseFromRaw merges a fresh parse more gently. The activity
 * keeps the form's own state in the task plus kind, assigneeId and recurIndex; every change to
 * these must be followed by the matching render or update call, since chips and hint labels are
 * rebuilt only on demand.
 */
package com.jalratro.app.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.chore.ConfirmButtonListener
import app.chore.ConfirmClickListener
import app.chore.ConfirmClickListener2
import app.chore.RepeatSpinnerListener
import app.deferred.DeferredAction
import com.google.android.material.chip.Chip
import com.jalratro.app.core.Ai
import com.jalratro.app.core.Extractor
import com.jalratro.app.core.ReminderScheduler
import com.jalratro.app.core.Store
import com.jalratro.app.core.TimeFmt
import com.jalratro.app.databinding.ActivityConfirmBinding
import com.jalratro.app.model.Source
import com.jalratro.app.model.Task
import com.jalratro.app.model.TaskKind
import com.jalratro.app.R
import java.util.Calendar

/**
 * 确认卡：每个字段都是输入框（不是只读标签），点哪改哪。
 *
 * 进入方式（Intent extra）：
 *   - task_id     编辑/核对已有事
 *   - shared_text 新事，原文为转发来的文字
 *   - image_uri   新事，原文来自截图（AI 识别）
 *   - source      新建时的来源
 */
class ConfirmActivity : AppCompatActivity() {

    lateinit var b: ActivityConfirmBinding

    lateinit var task: Task
    var newTask = true            // 新建还是编辑
    var draft: Extractor.Draft? = null
    @JvmField var saved = false

    @JvmField var kind: TaskKind = TaskKind.OTHER
    var source: Source = Source.MANUAL
    @JvmField var assigneeId: String = ""

    /**
     * recurValues and recurLabels are parallel by index, and recurIndex points into both, so
     * reordering one list without the other would save the wrong repeat value.
     */
    val recurValues = listOf("", "daily", "weekly", "monthly")
    private val recurLabels = listOf("不重复", "每天", "每周", "每月")
    @JvmField var recurIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityConfirmBinding.bind(layoutInflater.inflate(R.layout.activity_confirm, null))
        setContentView(b.root)
        // Store must be initialised before Store.byId below and before any member or setting
        // lookup.
        Store.init(this)

        val taskId = intent.getStringExtra("task_id")
        if (taskId != null) {
            val found = Store.byId(taskId)
            if (found == null) {
                // When the id is not found, a blank task is used, newTask stays true and the
                // headings keep their layout defaults.
                task = Task()
            } else {
                task = found
                newTask = false
                b.tvHead.text = "核对这件事"
                b.btnDrop.text = "删除"
            }
        } else {
            task = Task()
            // For an id that was not found, task is a fresh Task here, so source takes that
            // object's default rather than the intent's source extra.
            b.tvHead.text = "记下一件事"
        }

        // 编辑已有事时沿用它自己的来源
        source = if (taskId != null) task.source else Source.of(intent.getStringExtra("source"))

        // 重复下拉
        val recurAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, recurLabels)
        b.spRecur.adapter = recurAdapter
        b.spRecur.onItemSelectedListener = RepeatSpinnerListener(this)

        // 按钮
        b.btnBack.setOnClickListener { finish() }
        b.btnReparse.setOnClickListener { reparseFromRaw() }
        b.btnPickDate.setOnClickListener { pickDate() }
        b.btnPickTime.setOnClickListener { pickTime() }
        b.etTravel.setOnFocusChangeListener { _, _ ->  /* 更新推算 */ updateLeaveHint() }
        b.btnSave.setOnClickListener(ConfirmClickListener2(this, 2))
        b.btnDrop.setOnClickListener(ConfirmButtonListener(this, 2))

        renderKinds()
        renderMembers()
        updateLeaveHint()

        if (newTask) {
            val intentRaw = intent.getStringExtra("shared_text").orEmpty()
            val imageUri = intent.getStringExtra("image_uri")?.let { Uri.parse(it) }
            // An image takes priority over shared text: the raw box shows a placeholder, and the
            // result is posted back to the UI thread as a DeferredAction of kind KIND_INJECT_TEXT.
            if (imageUri != null) {
                b.etRaw.setText("（AI 正在识别截图…）")
                Ai.recognizeImage(this, imageUri) { raw ->
                    runOnUiThread(DeferredAction(this, DeferredAction.KIND_INJECT_TEXT, raw))
                }
            } else if (intentRaw.isNotBlank()) {
                b.etRaw.setText(intentRaw)
                // The local parse fills the form at once; refineWithAi then parses the same text
                // again to judge whether a second pass is worth running.
                val d = Extractor.parse(intentRaw, Store.members, Store.travel(), Store.remindBefore())
                applyDraft(d)
                refineWithAi(intentRaw)
            } else {
                // 没有原文，给空白
                b.etRaw.setText("")
                bindTask(task)
            }
        } else {
            b.etRaw.setText(task.raw)
            bindTask(task)
        }

        b.tvSourceChip.text = when (source) {
            Source.SHARE -> "来自转发"
            Source.NOTIFY -> "自动记录"
            Source.VOICE -> "来自语音"
            Source.PHOTO -> "来自截图"
            Source.MANUAL -> "手动"
        }
    }

    /** 把抽取出的草稿应用到页面上。 */
    fun applyDraft(d: Extractor.Draft) {
        // Kind rule: a draft kind replaces OTHER, and a specific draft kind replaces anything;
        // e.g. kind MEETING with draft OTHER stays MEETING.
        draft = d
        // 种类：当前仍是 OTHER，或识别出了具体种类时，采用识别结果
        if (kind == TaskKind.OTHER || d.kind != TaskKind.OTHER) kind = d.kind
        // Zero or blank draft values leave existing fields alone, but load and title are always
        // overwritten, even when empty.
        if (d.dueAt > 0) task.dueAt = d.dueAt
        if (!d.place.isNullOrBlank()) b.etPlace.setText(d.place)
        if (!d.bring.isNullOrBlank()) b.etBring.setText(d.bring)
        if (!d.assignee.isNullOrBlank()) assigneeId = d.assignee
        task.load = d.load
        if (d.travelMin > 0) b.etTravel.setText(d.travelMin.toString())
        b.etTitle.setText(d.title)
        renderKinds()
        renderMembers()
        updateWhenText()
        updateLeaveHint()
    }

    /** 用已存的 task 渲染。 */
    private fun bindTask(t: Task) {
        kind = t.kind
        assigneeId = t.assigneeId
        b.etTitle.setText(t.title)
        b.etPlace.setText(t.place)
        b.etBring.setText(t.bring)
        // A travel time of 0 falls back to the global default from Store.travel().
        b.etTravel.setText((if (t.travelMin > 0) t.travelMin else Store.travel()).toString())
        b.etRemind.setText(t.remindBefore.toString())
        // An unknown recur string gives indexOf -1, which maps to 0, the no-repeat entry.
        recurIndex = recurValues.indexOf(t.recur).let { if (it < 0) 0 else it }
        b.spRecur.setSelection(recurIndex)
        renderKinds()
        renderMembers()
        updateWhenText()
        updateLeaveHint()
    }

    /** 渲染成员选择（点击切换）。 */
    fun renderMembers() {
        // Chips are rebuilt from scratch on every call, so this must run again whenever assigneeId
        // or the member list changes.
        b.llAssignees.removeAllViews()
        // The first chip is the unassigned choice, with an empty id, so an empty assigneeId checks
        // it.
        val all = mutableListOf("未指派" to "")
        for (m in Store.members) all.add(m.name to m.id)
        for ((label, memberId) in all) {
            val chip = Chip(this).apply {
                text = label
                isCheckable = true
                isChecked = (assigneeId == memberId)
                val bgColor = if (memberId.isEmpty()) getColor(R.color.primary_soft)
                else {
                    val baseColor = Store.memberById(memberId)?.color ?: getColor(R.color.primary)
                    // 成员色与白色按 1:3 混合，得到浅色背景
                    var alpha = Color.alpha(baseColor)
                    // Adding 765 (3 × 255) and dividing by 4 blends one part colour with three
                    // parts white; e.g. a red channel of 0 becomes 191, and 200 becomes 241.
                    val red = (Color.red(baseColor) + 765) / 4
                    val green = (Color.green(baseColor) + 765) / 4
                    val blue = (Color.blue(baseColor) + 765) / 4
                    // A fully transparent member colour would make the blend invisible, so alpha 0
                    // is forced to opaque.
                    if (alpha == 0) alpha = 255
                    Color.argb(alpha, red, green, blue)
                }
                setChipBackgroundColor(ColorStateList.valueOf(bgColor))
                setTextColor(getColor(R.color.text_primary))
                setOnClickListener(ConfirmClickListener(this@ConfirmActivity, 0, memberId))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { rightMargin = (6 * resources.displayMetrics.density).toInt() }
            }
            b.llAssignees.addView(chip)
        }
    }

    fun renderKinds() {
        // Same rebuild-on-call pattern as renderMembers; one chip per TaskKind value, checked when
        // it equals the current kind.
        b.llKinds.removeAllViews()
        for (k in TaskKind.values()) {
            val chip = Chip(this).apply {
                text = k.label
                isCheckable = true
                isChecked = (k == kind)
                setChipBackgroundColor(ColorStateList.valueOf(getColor(R.color.primary_soft)))
                setTextColor(getColor(R.color.primary_dark))
                setOnClickListener(ConfirmClickListener(this@ConfirmActivity, 1, k))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { rightMargin = (6 * resources.displayMetrics.density).toInt() }
            }
            b.llKinds.addView(chip)
        }
    }

    /** AI 细化异步跑；本地解析得分已够高时不调用。 */
    fun refineWithAi(raw: String) {
        // The refine step is skipped when the setting is off or Ai.available() is false.
        if (!Store.aiEnhance() || !Ai.available()) return
        val base = Extractor.parse(raw, Store.members, Store.travel(), Store.remindBefore())
        // A local score of 4 or more returns early; otherwise the callback's draft is applied only
        // if its score is strictly higher than the local one, on the UI thread.
        if (base.score >= 4) return
        Ai.refineText(raw, Store.members, Store.travel()) { d ->
            if (d != null) runOnUiThread { if (d.score > base.score) applyDraft(d) }
        }
    }

    fun updateWhenText() {
        val txt = if (task.dueAt > 0) "⏰ " + TimeFmt.INSTANCE.whenText(task.dueAt) else "未设定时间（不提醒）"
        b.tvWhen.text = txt
    }

    fun updateLeaveHint() {
        // Unparsable fields count as travel 0 and reminder 30 minutes, matching the fallback used
        // when saving.
        val travel = b.etTravel.text.toString().toIntOrNull() ?: 0
        val remind = b.etRemind.text.toString().toIntOrNull() ?: 30
        b.tvLeaveHint.text = if (task.dueAt > 0 && travel > 0) {
            // Example: due 18:00, travel 20, remind 30 gives departure 17:40 and reminder 17:10;
            // with no travel, the reminder is 17:30.
            val departAt = task.dueAt - travel * 60_000L
            val remindAt = departAt - remind * 60_000L
            "会推算：${TimeFmt.INSTANCE.timeLabel(departAt)} 出发 · ${TimeFmt.INSTANCE.timeLabel(remindAt)} 提醒你"
        } else if (task.dueAt > 0) {
            val remindAt = task.dueAt - remind * 60_000L
            "会在 ${TimeFmt.INSTANCE.timeLabel(remindAt)} 提醒你"
        } else ""
    }

    private fun reparseFromRaw() {
        val txt = b.etRaw.text.toString()
        if (txt.isBlank()) return
        val d = Extractor.parse(txt, Store.members, Store.travel(), Store.remindBefore())
        // 只有当为空或低质量时才覆盖已填字段
        if (b.etTitle.text.isBlank() || b.etTitle.text.toString().startsWith("（")) {
            applyDraft(d)
        } else {
            // 仍然采纳结构化字段
            draft = d
            if (kind == TaskKind.OTHER || d.kind != TaskKind.OTHER) kind = d.kind
            if (d.dueAt > 0) task.dueAt = d.dueAt
            if (!d.place.isNullOrBlank() && b.etPlace.text.isBlank()) b.etPlace.setText(d.place)
            if (!d.bring.isNullOrBlank() && b.etBring.text.isBlank()) b.etBring.setText(d.bring)
            renderKinds()
            renderMembers()
            updateWhenText()
            updateLeaveHint()
            toast("结构化字段已更新（未覆盖你手填的内容）")
        }
    }

    private fun pickDate() {
        val cal = Calendar.getInstance().apply {
            // The dialog opens on the current due date, or today when none is set.
            if (task.dueAt > 0) timeInMillis = task.dueAt
        }
        DatePickerDialog(this, { _, y, m, d ->
            val t = Calendar.getInstance().apply {
                // Starting from the existing due time keeps its hour and minute; with no due time,
                // the current clock time is used. Month is zero-based in both the picker and
                // Calendar.
                if (task.dueAt > 0) timeInMillis = task.dueAt
                set(Calendar.YEAR, y); set(Calendar.MONTH, m); set(Calendar.DAY_OF_MONTH, d)
            }
            task.dueAt = t.timeInMillis
            updateWhenText(); updateLeaveHint()
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun pickTime() {
        val cal = Calendar.getInstance().apply { if (task.dueAt > 0) timeInMillis = task.dueAt }
        TimePickerDialog(this, { _, hh, mm ->
            val t = Calendar.getInstance().apply {
                if (task.dueAt > 0) timeInMillis = task.dueAt
                set(Calendar.HOUR_OF_DAY, hh); set(Calendar.MINUTE, mm); set(Calendar.SECOND, 0)
            }
            task.dueAt = t.timeInMillis
            updateWhenText(); updateLeaveHint()
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
    }

    private fun save() {
        val title = b.etTitle.text.toString().trim()
        // An empty title stops the save before any field of task is changed.
        if (title.isEmpty()) { toast("给这件事起个名字吧"); return }
        task.title = title
        task.kind = kind
        task.place = b.etPlace.text.toString().trim()
        task.bring = b.etBring.text.toString().trim()
        task.assigneeId = assigneeId
        // Bad numbers fall back to the global travel default and 30 minutes.
        task.travelMin = b.etTravel.text.toString().toIntOrNull() ?: Store.travel()
        task.remindBefore = b.etRemind.text.toString().toIntOrNull() ?: 30
        task.recur = recurValues[recurIndex]
        // raw is written only when the task has none, so an existing task keeps its first raw
        // text.
        if (task.raw.isBlank()) task.raw = b.etRaw.text.toString().trim()
        // createdAt is set once, on the first save.
        if (task.createdAt == 0L) task.createdAt = System.currentTimeMillis()
        if (newTask) Store.add(task) else Store.update(task)
        // A reminder is scheduled only when a due time exists.
        if (task.dueAt > 0) ReminderScheduler.schedule(this, task)
        performHaptic()
        toast(if (newTask) "记好了 ✓" else "已更新 ✓")
        finish()
    }

    private fun drop() {
        val id = task.id
        // An empty id means the task was never stored, so there is nothing to cancel or remove;
        // the screen just closes.
        if (id.isNotEmpty()) {
            ReminderScheduler.cancel(this, id)
            Store.remove(id)
        }
        finish()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private fun performHaptic() { b.root.performHapticFeedback(HapticFeedbackConstants.CONFIRM) }
}
