/*
 * Models one arrangement or reminder with epoch-millisecond times, a responsible member and an
 * optional rotation of members, and round-trips it through a JSONObject. toJson writes every field
 * under its own property name and stores the three enum fields by constant name. fromJson reads
 * the fields back, using the constructor's defaults for absent keys and passing the stored enum
 * names to each enum's of function.
 */
package com.jalratro.app.model

import org.json.JSONObject
import java.util.UUID

/** 一条安排 / 提醒。时间单位为毫秒（epoch ms，使用 System.currentTimeMillis）。 */
data class Task(
    var id: String = UUID.randomUUID().toString(),
    var title: String = "",
    var kind: TaskKind = TaskKind.OTHER,
    var dueAt: Long = 0L,            // 截止 / 提醒时刻（epoch ms）
    var place: String = "",          // 地点，如"XX学校"
    var bring: String = "",          // 准备什么，如"餐垫"
    var assigneeId: String = "",     // 由哪位成员负责（Member.id，空 = 未指定）
    var status: TaskStatus = TaskStatus.TODO,
    var source: Source = Source.MANUAL,
    var raw: String = "",            // 智能解析来源的原文
    var load: Int = 2,               // 认知负荷
    var travelMin: Int = 0,          // 通勤所需分钟
    var remindBefore: Int = 30,      // 提前几分钟提醒
    var createdAt: Long = System.currentTimeMillis(),
    var confirmed: Boolean = true,   // 是否已确认（false 表示待确认）
    var demo: Boolean = false,       // 是否为演示数据
    var recur: String = "",          // 重复规则，空表示不重复
    var rotationIds: String = "",    // 轮值成员 id，逗号分隔
    var rotationIdx: Int = 0,        // 当前轮值下标
    var doneAt: Long = 0L,           // 完成时刻（epoch ms）
) {

    /** 带重复规则的家务事项 */
    val isChore: Boolean get() = kind == TaskKind.HOUSEHOLD && recur.isNotEmpty()

    /** 轮值成员 id 列表，忽略空白项 */
    fun rotationList(): List<String> =
        if (rotationIds.isBlank()) emptyList()
        else rotationIds.split(",").filter { !it.isBlank() }

    /**
     * The keys here must match those read in fromJson; a field added to the class needs a put here
     * and a read there, or its value is lost on reload.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        // Enums are stored by constant name, so renaming a constant changes what fromJson receives
        // from data saved earlier.
        put("kind", kind.name)
        put("dueAt", dueAt)
        put("place", place)
        put("bring", bring)
        put("assigneeId", assigneeId)
        put("status", status.name)
        put("source", source.name)
        put("raw", raw)
        put("load", load)
        put("travelMin", travelMin)
        put("remindBefore", remindBefore)
        put("createdAt", createdAt)
        put("confirmed", confirmed)
        put("demo", demo)
        put("recur", recur)
        put("rotationIds", rotationIds)
        put("rotationIdx", rotationIdx)
        put("doneAt", doneAt)
    }

    companion object {
        /**
         * Missing keys fall back to the constructor defaults: an object without load gets 2, and
         * one without remindBefore gets 30. A missing createdAt becomes the current time and a
         * missing id becomes a new UUID, so two reads of the same id-less object give tasks with
         * different ids.
         */
        fun fromJson(o: JSONObject): Task = Task(
            id = o.optString("id", UUID.randomUUID().toString()),
            title = o.optString("title", ""),
            kind = TaskKind.of(o.optString("kind")),
            dueAt = o.optLong("dueAt", 0L),
            place = o.optString("place", ""),
            bring = o.optString("bring", ""),
            assigneeId = o.optString("assigneeId", ""),
            status = TaskStatus.of(o.optString("status")),
            source = Source.of(o.optString("source")),
            raw = o.optString("raw", ""),
            load = o.optInt("load", 2),
            travelMin = o.optInt("travelMin", 0),
            remindBefore = o.optInt("remindBefore", 30),
            createdAt = o.optLong("createdAt", System.currentTimeMillis()),
            confirmed = o.optBoolean("confirmed", true),
            demo = o.optBoolean("demo", false),
            recur = o.optString("recur", ""),
            rotationIds = o.optString("rotationIds", ""),
            rotationIdx = o.optInt("rotationIdx", 0),
            doneAt = o.optLong("doneAt", 0L),
        )
    }
}
