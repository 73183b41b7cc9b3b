package com.jalratro.app.model

/** 事项从哪来。 */
enum class Source {
    MANUAL, SHARE, NOTIFY, VOICE, PHOTO;

    companion object {
        /** 不分大小写（Intent 里传的是 "photo"/"manual"）；空或不认识的算 MANUAL。 */
        fun of(name: String?): Source = values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: MANUAL
    }
}
