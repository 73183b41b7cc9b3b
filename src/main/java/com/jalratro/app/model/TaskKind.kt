package com.jalratro.app.model

/** 事项种类；按名字存盘。 */
enum class TaskKind(val label: String) {
    PICKUP("接送"),
    PAYMENT("缴费"),
    HOUSEHOLD("家务"),
    MEDICAL("就医"),
    SCHOOL("学校"),
    EVENT("活动"),
    SHOPPING("采购"),
    SOCIAL("人情"),
    OTHER("其他");

    companion object {
        /** 不认识的名字算 OTHER。 */
        fun of(name: String?): TaskKind = values().firstOrNull { it.name == name } ?: OTHER
    }
}
