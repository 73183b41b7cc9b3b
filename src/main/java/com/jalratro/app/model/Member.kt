/*
 * Holds one family member and converts it to and from a JSONObject; fromJson falls back to the
 * constructor's defaults for missing keys, including a fresh random UUID when id is absent.
 */
package com.jalratro.app.model

import org.json.JSONObject
import java.util.UUID

/** 一家人中的一位成员。 */
data class Member(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "",           // 姓名 / 昵称
    var role: String = "",           // 身份
    var color: Int = 0xFF2E6A5E.toInt(),  // 头像颜色（ARGB）
) {
    /**
     * Returns the first UTF-16 unit of name, so "Alice" gives "A"; an empty name gives "?".
     */
    fun initial(): String = if (name.isNotEmpty()) name.substring(0, 1) else "?"

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("name", name)
        put("role", role)
        put("color", color)
    }

    companion object {
        fun fromJson(o: JSONObject): Member = Member(
            id = o.optString("id", java.util.UUID.randomUUID().toString()),
            name = o.optString("name", ""),
            role = o.optString("role", ""),
            color = o.optInt("color", 0xFF2E6A5E.toInt()),
        )
    }
}
