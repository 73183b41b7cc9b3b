/*
 * Scores each member's share of household work over roughly the last 30 days. bars() sums task
 * weights per member and sorts them heaviest first. index() condenses those weights into a 0–100
 * balance score. comment() turns the score and the first bar into a sentence, so it relies on the
 * order bars() produces.
 */
package com.jalratro.app.core

import com.jalratro.app.model.Member
import com.jalratro.app.model.Task
import com.jalratro.app.model.TaskStatus
import kotlin.math.abs

/** 家务分担的“公平”算法。 */
object Fairness {

    private const val WINDOW_DAYS = 30L

    /** 一个成员的分担量。 */
    data class Bar(val memberId: String, val name: String, val weight: Double, val ratio: Double, val color: Int)

    /** 任务工作量 = 难度 × 频率折算（每周 4.3，每天 30，其它 1）。 */
    fun weightOf(t: Task): Double {
        /**
         * Out-of-range loads are clamped. For example, load 7 on a weekly task gives 5 × 4.3 =
         * 21.5.
         */
        val loadFactor = t.load.coerceIn(1, 5).toDouble()
        val recurFactor = when (t.recur) { "daily" -> 30.0; "weekly" -> 4.3; else -> 1.0 }
        return loadFactor * recurFactor
    }

    /**
     * 按成员算分担量。窗口 = 最近 30 天：
     *  · 重复任务一直计入；
     *  · 已完成的一次性任务按完成时间落在窗口内计入；
     *  · 未完成的一次性任务：没有截止时间，或截止时间不早于窗口起点前 7 天的计入。
     * 没落到成员身上的任务记在 "__none__"，只参与总量，不出现在结果里。
     */
    fun bars(members: List<Member>, tasks: List<Task>, now: Long = System.currentTimeMillis()): List<Bar> {
        val windowStart = now - WINDOW_DAYS * 86_400_000L
        val sum = HashMap<String, Double>()
        members.forEach { sum[it.id] = 0.0 }
        // This bucket collects unassigned tasks and those whose assignee is not in members. It
        // adds to the total, so members' ratios can sum to less than 1.
        sum["__none__"] = 0.0
        tasks.forEach { t ->
            if (t.demo || t.status == TaskStatus.DROPPED) return@forEach
            // Recurring tasks count regardless of dates.
            val counted = t.recur.isNotEmpty() ||
                    (if (t.status == TaskStatus.DONE) t.doneAt >= windowStart
                     else t.dueAt == 0L || t.dueAt >= windowStart - 7 * 86_400_000L)
            if (!counted) return@forEach
            val k = if (t.assigneeId.isNotBlank() && sum.containsKey(t.assigneeId)) t.assigneeId else "__none__"
            sum[k] = (sum[k] ?: 0.0) + weightOf(t)
        }
        // When nothing is counted, dividing by 1.0 avoids a division by zero, and every ratio
        // becomes 0.
        val total = sum.values.sum().takeIf { it > 0 } ?: 1.0
        return members.map { m -> val w = sum[m.id] ?: 0.0; Bar(m.id, m.name, w, w / total, m.color) }
            .sortedByDescending { it.weight }
    }

    /** 均衡指数：1 − 两两工作量差的平均 ÷ (2 × 均值)。100 = 绝对均衡，越低越偏。 */
    fun index(bars: List<Bar>): Int {
        val w = bars.map { it.weight }
        if (w.size < 2) return 100
        val avg = w.sum() / w.size
        if (avg <= 0) return 100
        var sum = 0.0
        // Every ordered pair is summed, including i with itself, which adds 0. That is why the
        // divisor is n².
        w.indices.forEach { i -> w.indices.forEach { j -> sum += abs(w[i] - w[j]) } }
        val meanAbsDiff = sum / (w.size * w.size)
        // Example with weights 10 and 0: avg is 5 and the pair sum is 20, so meanAbsDiff is 5 and
        // 1 − 5/10 gives 50. Equal weights give 100.
        return ((1.0 - meanAbsDiff / (2.0 * avg)) * 100).toInt().coerceIn(0, 100)
    }

    /** 一句大白话点评；bars 按分担量从高到低排好，第一个即最重的人。 */
    fun comment(i: Int, bars: List<Bar>): String {
        if (bars.isEmpty()) return "先添加家庭成员，才能算公平"
        // Zero weights would still score 100, so this guard keeps the "balanced" text from
        // appearing when there is no data.
        if (bars.all { it.weight == 0.0 }) return "还没有可统计的事，记几件再看"
        val top = bars.first()
        return when {
            // The thresholds give three bands: at least 80, 55 to 79, and below 55.
            i >= 80 -> "目前分担挺均衡，继续保持"
            i >= 55 -> "有点偏：${top.name} 这边偏重，可以调一调"
            else -> "偏得比较多：${top.name} 一个人扛了大部分操心活"
        }
    }
}
