package com.jalratro.app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.jalratro.app.model.Member
import com.jalratro.app.model.TaskKind
import com.jalratro.app.util.Analytics
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/**
 * AI 接口层。
 * 两件事：把一张截图/照片读成文字，把消息拆成事项 Draft。
 * 只用智谱 GLM：视觉 glm-4v-flash 认字，文本 glm-4-flash 拆事项——同一把 Key、同一个端点。
 * 回调一律回主线程。
 */
object Ai {

    private const val API_URL = "https://open.bigmodel.cn/api/paas/v4/chat/completions"

    /**
     * A single client is shared by both the vision and the text calls: 15 seconds to connect and
     * 45 seconds to read.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build()

    /**
     * Posts the action to the main looper's queue and returns whether it was queued; the callers
     * use this so that onDone always runs on the main thread after background work.
     */
    private fun runOnMain(action: () -> Unit): Boolean {
        val looper = Looper.getMainLooper()
        return Handler(looper).post(action)
    }

    /** 智谱的 key，available() 由此判断。 */
    private const val KEY: String = "YOUR_ZHIPU_API_KEY"

    private const val MODEL_VISION = "glm-4v-flash"
    private const val MODEL_TEXT = "glm-4-flash"

    private const val MAX_EDGE = 1280
    private const val TAG = "YJZ-AI"

    // ================= 核心调用（智谱 OpenAI 兼容协议）=================

    /** 发一次 chat 请求，返回 message.content 去首尾空白；http 非 2xx 时返回空串。 */
    private fun chat(model: String, content: JSONArray): String {
        // Each request carries exactly one user message whose content is the caller's array of
        // parts. The low temperature of 0.2 keeps replies close to the requested format.
        val body = JSONObject()
            .put("model", model)
            .put("messages", JSONArray().put(
                JSONObject().put("role", "user").put("content", content)
            ))
            .put("temperature", 0.2)
        // A system property named jalratro.ai.url, when set, replaces API_URL as the endpoint.
        val req = Request.Builder()
            .url(System.getProperty("jalratro.ai.url", API_URL))
            .addHeader("Authorization", "Bearer $KEY")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // execute() blocks the current thread, so chat must only run off the main thread, as
        // recognizeImage and refineText do. use closes the response on every path.
        client.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // A non-2xx status logs the first 120 characters of the body and returns an empty
            // string instead of throwing.
            if (resp.code !in 200..299) {
                Log.w(TAG, "$model http ${resp.code}: ${text.take(120)}")
                return ""
            }
            // A 2xx body that is not JSON, or that lacks choices, message or content, throws here.
            // The background-thread callers catch that exception.
            val json = JSONObject(text)
            // Only the first choice is read.
            return json.getJSONArray("choices").getJSONObject(0)
                .getJSONObject("message").getString("content").trim()
        }
    }

    /** available = 有 Key。给别处查询"AI 是否可用"用。 */
    fun available(): Boolean = KEY.isNotBlank()

    /**
     * 把 content 里第一个 '{' 到最后一个 '}' 之间的 JSON 对象解析出来；解析不了返回 null。
     * 先解一层 markdown 围栏：有些模型会包一层 ```json ... ```，
     * 那样 trim 之后以 ``` 开头，去掉开头的围栏后，再截掉最后一个 ``` 及其后的内容。
     */
    private fun extractJson(raw: String): JSONObject? {
        var s = raw.trim()
        if (s.startsWith("```")) {
            // Removing the "```json" prefix and then the "```" prefix handles both fence styles.
            // For example, "```json\n{...}\n```" is reduced to "{...}" once the closing fence is
            // cut.
            s = s.removePrefix("```json").removePrefix("```").trim()
            val close = s.lastIndexOf("```")
            if (close >= 0) s = s.substring(0, close).trim()
        }
        val a = s.indexOf('{'); val b = s.lastIndexOf('}')
        // Returns null when there is no brace at all, or when the last '}' comes before the first
        // '{'.
        if (a < 0 || b <= a) return null
        return runCatching { JSONObject(s.substring(a, b + 1)) }.getOrNull()
    }


    /**
     * 把日期和时间文字解析为时间戳。
     * 日期支持 yyyy-MM-dd、大后天、后天、明天/明日/明早/明晚、今天/今日/今早/今晚；时间支持 H:mm（半角或全角冒号）。
     * 只有时间且已过去时顺延到明天；两者都解析不出返回 0。
     */
    private fun parseWhen(dateText: String, timeText: String, now: LocalDateTime = LocalDateTime.now()): Long {
        if (dateText.isBlank() && timeText.isBlank()) return 0L
        val time = runCatching {
            // Splits on a half-width or full-width colon. "8：30" gives 08:30 and "8" gives 08:00.
            // Blank or non-numeric text such as "下午三点" fails toInt, so time becomes null.
            val parts = timeText.split(":", "：")
            LocalTime.of(parts[0].trim().toInt(), parts.getOrNull(1)?.trim()?.toInt() ?: 0)
        }.getOrNull()
        val rawDate = dateText.trim()
        // An ISO date is tried first. "大后天" is checked before "后天" because it contains "后天" and
        // would otherwise resolve two days ahead instead of three.
        val date = runCatching { LocalDate.parse(rawDate) }.getOrNull() ?: when {
            rawDate.contains("大后天") -> now.toLocalDate().plusDays(3)
            rawDate.contains("后天") -> now.toLocalDate().plusDays(2)
            rawDate.contains("明天") || rawDate.contains("明日") ||
                    rawDate.contains("明早") || rawDate.contains("明晚") -> now.toLocalDate().plusDays(1)
            rawDate.contains("今天") || rawDate.contains("今日") ||
                    rawDate.contains("今早") || rawDate.contains("今晚") -> now.toLocalDate()
            else -> null
        }
        if (date == null && time == null) return 0L
        // A missing time defaults to 09:00 and a missing date defaults to today.
        val due = LocalDateTime.of(date ?: now.toLocalDate(), time ?: LocalTime.of(9, 0))
        // The roll forward applies only when no date was given. With now at 20:00 and time "8:30",
        // due is today at 08:30, which is not after now, so it becomes tomorrow at 08:30. "今天
        // 8:30" stays today. The result uses the system default zone.
        return (if (date == null && !due.isAfter(now)) due.plusDays(1) else due)
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    // ================= 1. 图片识别：只认字 =================

    /** 把相册里的图读成等比缩到边长 < MAX_EDGE 的 base64 JPEG。读不出尺寸或解码失败返回 null。 */
    private fun readScaledBase64(context: Context, uri: Uri): String? {
        // 先只读尺寸，算 inSampleSize，避免全量解码大图
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This is the bounds-only pass. If the stream cannot be opened or the header is
        // unreadable, the width and height stay non-positive and the next check returns null.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val w = bounds.outWidth; val h = bounds.outHeight
        if (w <= 0 || h <= 0) return null

        var sample = 1
        // The sample size doubles while either side halved again would still reach MAX_EDGE. For
        // 4000×3000: at 1, 4000/2=2000≥1280, so it becomes 2; then 4000/4=1000 and 3000/4=750, so
        // it stops at 2 and the decoded size is about 2000×1500.
        while (w / (sample * 2) >= MAX_EDGE || h / (sample * 2) >= MAX_EDGE) sample *= 2

        val opt = BitmapFactory.Options().apply { inSampleSize = sample }
        // A second stream is opened because the first one was consumed and closed by the bounds
        // pass.
        val decoded = context.contentResolver.openInputStream(uri)
            ?.use { BitmapFactory.decodeStream(it, null, opt) } ?: return null

        val out = ByteArrayOutputStream()
        decoded.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // The bitmap is recycled only after compress, since the JPEG bytes are already in out.
        if (!decoded.isRecycled) decoded.recycle()
        // NO_WRAP keeps line breaks out of the base64 text that is embedded in the data URL.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * 认图：把图读成一段纯文本。
     * 视觉 glm-4v-flash 的 user 内容数组里混放 image_url 与 text 两块。
     * 失败/无 key/解码失败一律 onDone("")。
     */
    fun recognizeImage(ctx: Context, uri: Uri, onDone: (String) -> Unit) {
        // Without a key, onDone("") runs synchronously on the caller's thread, not posted.
        if (!available()) { Log.w(TAG, "no api key"); return onDone("") }
        Thread {
            val text = try {
                visionCall(ctx, uri)
            } catch (e: Throwable) {
                Log.w(TAG, "vision fail: ${e.message}"); ""
            }
            Analytics.track("ai_recognize", mapOf("mode" to "image", "ok" to text.isNotBlank()))
            runOnMain { onDone(text) }
        }.start()
    }

    // ================= 2. 消息拆事项：文本 + 成员名单 =================

    /** 文本模型：拆事项。模型回复为空或解析不出 JSON 时返回 null。 */
    private fun textCall(raw: String, members: List<Member>, travelMin: Int): Extractor.Draft? {
        val today = LocalDate.now()
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so subtracting 1 indexes this list.
        val weekday = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")[today.dayOfWeek.value - 1]
        val names = if (members.isEmpty()) "（暂无）"
            else members.joinToString("、") { it.name }
        val prompt = buildString {
            append("你是家庭事务助手。把下面的消息拆成一个 JSON 对象，字段：\n")
            append("title: 事项名字，不超过14字\n")
            append("kind: 从 PICKUP(接送) PAYMENT(缴费) HOUSEHOLD(家务) MEDICAL(就医) SCHOOL(学校) EVENT(活动) SHOPPING(采购) SOCIAL(人情) OTHER 中选一个\n")
            append("date: 实际日期 YYYY-MM-DD，判断不出留空\n")
            append("time: 24小时制 HH:MM，判断不出留空\n")
            append("place: 地点，没有留空\n")
            append("bring: 要带的东西，没有留空\n")
            append("assignee: 负责人，只能从这些家人里选：$names\n")
            append("load: 认知负荷 1-5 的整数\n")
            append("今天是 $today（$weekday）。只输出 JSON 对象本身，不要代码块、不要解释。\n")
            // Only the first 300 characters of the message are sent.
            append("消息：").append(raw.take(300))
        }
        val content = JSONArray().put(JSONObject().put("type", "text").put("text", prompt))
        val reply = chat(MODEL_TEXT, content)
        if (reply.isBlank()) return null
        val obj = extractJson(reply) ?: return null

        val d = Extractor.Draft()
        d.raw = raw
        // The title is capped at 18 characters, independent of the 14 requested in the prompt.
        d.title = obj.optString("title").trim().take(18)
        d.kind = TaskKind.of(obj.optString("kind").trim())
        d.place = obj.optString("place").trim()
        d.bring = obj.optString("bring").trim()
        val a = obj.optString("assignee").trim()
        if (a.isNotBlank()) {
            // 容错映射：名字相同、被成员名包含、或包含成员名，都能挂上号
            d.assignee = members.firstOrNull { (it.name == a || it.name.contains(a) || a.contains(it.name)) }?.id ?: ""
        }
        // A missing or non-numeric load becomes 2, and out-of-range values are clamped; 7 becomes
        // 5.
        d.load = obj.optInt("load", 2).coerceIn(1, 5)
        val dateText = obj.optString("date").trim()
        val timeText = obj.optString("time").trim()
        d.dueAt = parseWhen(dateText, timeText)
        if (d.dueAt == 0L) d.dueAt = Extractor.parse(raw, members).dueAt // 解析不出就用本地 Extractor 的时间兜底
        // The caller's travelMin is kept only for PICKUP, MEDICAL and EVENT; every other kind gets
        // 0.
        d.travelMin = if (d.kind == TaskKind.PICKUP || d.kind == TaskKind.MEDICAL ||
            d.kind == TaskKind.EVENT) travelMin else 0
        d.score = 6
        return d
    }

    /** 视觉模型：把图读成纯文本。解码失败返回空串。 */
    private fun visionCall(context: Context, uri: Uri): String {
        // When decoding fails, no request is sent.
        val b64 = readScaledBase64(context, uri) ?: return ""
        // The image part is placed before the text instruction in the same user content array.
        val content = JSONArray()
            .put(JSONObject().put("type", "image_url")
                .put("image_url", JSONObject().put("url", "data:image/jpeg;base64,$b64")))
            .put(JSONObject().put("type", "text").put("text",
                "把这张截图或照片里的文字原样转成一段纯文本（汉字之间不要加空格），" +
                "保留时间、地点、要带的东西等关键信息。" +
                "只输出文字本身，不要解释、不要总结、不要加标题，最多150字。"))
        return chat(MODEL_VISION, content)
    }

    /**
     * 在后台把消息拆成事项，onDone 回主线程调用。
     * 无 key、文本为空或失败时 onDone(null)。
     */
    fun refineText(raw: String, members: List<Member>, travelMin: Int, onDone: (Extractor.Draft?) -> Unit) {
        // With no key or blank text, onDone(null) runs synchronously on the caller's thread.
        if (!available() || raw.isBlank()) return onDone(null)
        Thread {
            // A null result can mean either an exception, which is logged here, or textCall
            // finding no usable JSON.
            val d = runCatching { textCall(raw, members, travelMin) }
                .onFailure { Log.w(TAG, "text fail: ${it.message}") }.getOrNull()
            Analytics.track("ai_recognize", mapOf("mode" to "text", "ok" to (d != null)))
            runOnMain { onDone(d) }
        }.start()
    }
}
