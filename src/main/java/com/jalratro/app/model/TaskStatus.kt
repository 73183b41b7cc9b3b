package com.jalratro.app.model

/** 事项状态；按名字存盘。 */
enum class TaskStatus {
    TODO, DONE, DROPPED;

    companion object {
        /** 不认识的名字算 TODO。 */
        fun of(name: String?): TaskStatus = values().firstOrNull { it.name == name } ?: TODO
    }
}
