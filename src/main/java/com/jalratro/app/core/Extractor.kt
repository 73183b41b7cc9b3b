/*
 * Turns a free-form Chinese chat message into a task Draft using fixed keyword tables and regular
 * expressions. Its public functions are parse and isBroadcast. parse normalises the text and
 * resolves a due time from findDate and findTime. It then scores each TaskKind by keyword weights,
 * fills place, bring, assignee, load, title and travel time, and finally rates how many fields
 * were found. The helpers depend only on the text, the member list and the supplied clock, and the
 * object keeps no mutable state. Draft is a mutable holder that parse fills step by step.
 */
package com.jalratro.app.core

import com.jalratro.app.model.Member
import com.jalratro.app.model.TaskKind
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * 纯规则抽取器：从一段文本里抽出时间、类型、地点、携带物品和负责人。
 */
object Extractor {

    // 群公告关键词
    private val BROADCAST_WORDS = listOf(
        "@所有人", "＠所有人", "@全体", "全体成员", "@all", "@All", "@ALL", "@我",
        "群公告", "群通知", "班级通知", "全体家长", "各位家长", "各位家长朋友"
    )

    // 类型 -> 关键词及权重
    private val KIND_WORDS: Map<TaskKind, List<Pair<String, Int>>> = mapOf(
        TaskKind.PICKUP to listOf(
            Pair("接孩子", 5), Pair("接小朋友", 5), Pair("接送", 5),
            Pair("放学", 4), Pair("上学", 4), Pair("接娃", 5),
            Pair("校车", 4), Pair("接", 2), Pair("送", 1),
            Pair("门口接", 4), Pair("接园", 5), Pair("离园", 4),
            Pair("入园", 3), Pair("晚托", 3), Pair("延时", 2)
        ),
        TaskKind.PAYMENT to listOf(
            Pair("缴费", 5), Pair("交费", 5), Pair("物业费", 5),
            Pair("水电费", 5), Pair("水费", 4), Pair("电费", 4),
            Pair("燃气费", 5), Pair("话费", 4), Pair("学费", 4),
            Pair("报名费", 4), Pair("续费", 4), Pair("房贷", 5),
            Pair("还款", 4), Pair("信用卡", 4), Pair("交钱", 3),
            Pair("付费", 3), Pair("充值", 3)
        ),
        TaskKind.HOUSEHOLD to listOf(
            Pair("大扫除", 5), Pair("打扫", 4), Pair("拖地", 4),
            Pair("洗碗", 4), Pair("洗衣服", 4), Pair("晾衣服", 4),
            Pair("收衣服", 4), Pair("做饭", 4), Pair("倒垃圾", 4),
            Pair("换床单", 4), Pair("擦", 2), Pair("收拾", 3),
            Pair("整理", 3), Pair("清理", 3), Pair("家务", 4),
            Pair("洗菜", 3)
        ),
        TaskKind.MEDICAL to listOf(
            Pair("看病", 5), Pair("挂号", 4), Pair("复诊", 5),
            Pair("体检", 5), Pair("买药", 4), Pair("打疫苗", 5),
            Pair("接种", 4), Pair("住院", 5), Pair("陪诊", 5),
            Pair("牙医", 5), Pair("看医生", 5), Pair("复查", 4)
        ),
        TaskKind.SCHOOL to listOf(
            Pair("家长会", 6), Pair("班会", 5), Pair("签字", 4),
            Pair("交作业", 4), Pair("作业", 3), Pair("打卡", 4),
            Pair("开放日", 5), Pair("考试", 4), Pair("校服", 3),
            Pair("课本", 3), Pair("报名", 3), Pair("老师", 2),
            Pair("今日作业", 5), Pair("亲子作业", 5), Pair("阅读打卡", 4),
            Pair("回执", 4), Pair("园服", 3), Pair("被褥", 3),
            Pair("通知单", 3), Pair("签到", 3), Pair("手工", 2),
            Pair("绘本", 2), Pair("晨检", 3)
        ),
        TaskKind.EVENT to listOf(
            Pair("生日", 4), Pair("婚礼", 5), Pair("聚餐", 4),
            Pair("演出", 4), Pair("比赛", 4), Pair("运动会", 5),
            Pair("亲子", 4), Pair("亲子活动", 4), Pair("活动", 2),
            Pair("聚会", 4), Pair("旅游", 4), Pair("出游", 4)
        ),
        TaskKind.SHOPPING to listOf(
            Pair("买菜", 5), Pair("采购", 4), Pair("补货", 4),
            Pair("超市", 3), Pair("快递", 3), Pair("取件", 3),
            Pair("买", 2), Pair("取货", 3)
        ),
        TaskKind.SOCIAL to listOf(
            Pair("随礼", 5), Pair("份子钱", 5), Pair("送礼", 5),
            Pair("红包", 4), Pair("探病", 4), Pair("拜访", 3),
            Pair("拜年", 4), Pair("满月", 4), Pair("乔迁", 4)
        )
    )

    // 地点词
    private val PLACE_WORDS = listOf(
        "学校", "幼儿园", "小学", "中学", "校区", "北门", "南门", "东门", "西门", "门口",
        "医院", "诊所", "卫生院", "超市", "菜市场", "菜场", "银行", "物业", "公司", "单位",
        "教室", "少年宫", "体育馆", "公园", "酒店", "饭店", "机场", "高铁站", "车站", "居委会",
        "派出所", "理发店", "药店", "培训班", "辅导班", "游乐场", "图书馆"
    )
    // 人称 / 家庭称呼：用于匹配负责人，也用于排除“带 X”里的人
    private val ROLE_WORDS = listOf(
        "爸爸", "妈妈", "老爸", "老妈", "老公", "老婆", "丈夫", "妻子", "爷爷", "奶奶",
        "姥姥", "姥爷", "外公", "外婆", "哥哥", "姐姐", "弟弟", "妹妹", "孩子", "宝宝",
        "娃", "大娃", "二娃", "舅舅", "姨妈", "姑姑", "叔叔"
    )

    // 时辰词 -> 默认小时
    private val DAYPARTS: List<Pair<String, Int>> = listOf(
        Pair("凌晨", 5), Pair("早上", 8), Pair("早晨", 8), Pair("今早", 8),
        Pair("明早", 8), Pair("上午", 9), Pair("中午", 12),
        Pair("下午", 15), Pair("傍晚", 18), Pair("晚上", 19),
        Pair("今晚", 19), Pair("明晚", 19), Pair("夜里", 20)
    )

    // 地点结束符，避免把前面的动词、标点和数字扯进“地点”里
    private const val PLACE_STOP = "去到在往带领陪接送来回，。；、,;!！?？ 　0123456789"
    // 抽“地点”时，地点词后面紧跟的“门口/北门/正门”等，视为地点一部分
    private val PLACE_SUFFIX = listOf("北门", "南门", "东门", "西门", "正门", "侧门", "门口")

    /**
     * Result of parse. dueAt is epoch milliseconds and stays 0 when no date or time was found.
     * assignee holds a Member id or is empty. load ends in 1..5.
     */
    data class Draft(
        var title: String = "", var kind: TaskKind = TaskKind.OTHER, var dueAt: Long = 0L,
        var place: String = "", var bring: String = "", var assignee: String = "",
        var load: Int = 2, var travelMin: Int = 0, var raw: String = "", var score: Int = 0,
        var timeExact: Boolean = false, var broadcast: Boolean = false
    )

    private fun findAssignee(text: String, members: List<Member>): String {
        // 先匹成员名（最准）
        for (m in members) if (m.name.isNotBlank() && text.contains(m.name)) return m.id
        // 再试 “@名字”
        val at = Regex("@([\\u4e00-\\u9fa5A-Za-z0-9]{1,6})").find(text)
        if (at != null) {
            val nm = at.groupValues[1]
            members.firstOrNull { it.name == nm }?.let { return it.id }
        }
        // 再试 家庭称呼 用成员近似匹对
        for (role in ROLE_WORDS) if (text.contains(role)) {
            // Roles are tried in ROLE_WORDS order, not text order. && binds tighter than ||, so
            // the non-blank check guards only role.contains(name), which is true for every role
            // when the name is blank. Example: for the text 妈妈去接 and a member named 孩子妈妈, the
            // match comes from 孩子妈妈.contains(妈妈).
            val m = members.firstOrNull { it.name.contains(role) || role.contains(it.name) && it.name.isNotBlank() }
            if (m != null) return m.id
        }
        return ""
    }

    /**
     * Picks the thing to carry after 带, 带上, 拿 or 准备. A match with a reminder prefix such as 记得
     * wins at once; otherwise the first surviving match is kept. Example: in 带孩子去医院，记得带病历本, 孩子 is
     * skipped as a role word, and 病历本 is returned because of its 记得 prefix.
     */
    private fun findBring(text: String, members: List<Member>): String {
        // "带上 X"/"带 X"/"拿 X"/"准备 X"
        val pat = Regex("(记得|别忘|不要忘|务必)?(?:带上|带|拿|准备)([^，。；、,;！!？?\\s去到了]{1,10})")
        var found = ""
        for (m in pat.findAll(text)) {
            val prefix = m.groupValues[1]
            val item = m.groupValues[2].trim()
            if (item.isEmpty()) continue
            // Only an exact role word is skipped, so an item such as 孩子的书包 still passes this
            // check.
            if (ROLE_WORDS.contains(item)) continue
            // X 里含成员名时，说的是人，不算要带的东西
            val hasMemberName = members.any { it.name.isNotBlank() && item.contains(it.name) }
            if (hasMemberName) continue
            if (prefix.isNotEmpty()) return item
            if (found.isEmpty()) found = item
        }
        return found
    }

    /**
     * Resolves the calendar day in a fixed precedence: relative words, then a weekday, then 月/日,
     * then a bare day number. The first hit wins, so 明天 outranks 周五 in the same text. Returns null
     * when nothing matches.
     */
    private fun findDate(text: String, now: LocalDateTime): LocalDate? {
        val today = now.toLocalDate()
        // 后天 also matches inside 大后天, so the inner check decides between 3 and 2 days ahead.
        Regex("大后天|后天").containsMatchIn(text).let { m -> if (m) return today.plusDays(if (Regex("大后天").containsMatchIn(text)) 3L else 2L) }
        if (Regex("明天|明日|明儿|明早|明晚").containsMatchIn(text)) return today.plusDays(1)
        if (Regex("今天|今日|今儿|今晚|今早").containsMatchIn(text)) return today
        // 先看有没有 “下周X”“本周X”“周X”这种
        val hasTime = findTime(text) != null
        // At each position the alternatives are tried left to right, so 下周五 captures the scope 下周
        // rather than just 周.
        val wk = Regex("(下周|下星期|下礼拜|本周|这周|本星期|这星期|周|星期|礼拜)([一二三四五六日天])").find(text)
        if (wk != null) {
            val scope = wk.groupValues[1]
            val dayStr = wk.groupValues[2]
            val target = ("一二三四五六日天".indexOf(dayStr) + 1).coerceAtMost(7)  // 1=周一..7=周日（“天”同“日”）
            if (target in 1..7) {
                val wd = today.dayOfWeek.value  // Mon=1 ... Sun=7
                // Days ahead to the named weekday, 0..6; e.g. today Wednesday (3), target Monday
                // (1): (1-3+7)%7 = 5. A "下" scope adds a further 7 unless the wrap already reached next week.
                var d = (target - wd + 7) % 7
                // Example: today is Wednesday (3) and the text says 下周五 (5). d is 2, plus 7 gives
                // 9 days ahead; 下周三 gives 0 + 7.
                if (scope.startsWith("下") && target >= wd) d += 7
                val date = today.plusDays(d.toLong())
                val clock = findTime(text)
                val sameSlot = d == 0 && hasTime && clock != null
                // Same weekday with a clock time already passed today moves a week on ("下" scopes
                // already got d = 7 above).
                if (sameSlot && clock!!.isBefore(now.toLocalTime())) {
                    return date.plusDays(7)
                }
                return date
            }
        }
        // x月x日 / x号 / x日
        Regex("(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*[日号]").find(text)?.let { m ->
            val month = m.groupValues[1].toIntOrNull() ?: 0
            val day = m.groupValues[2].toIntOrNull() ?: 0
            if (month in 1..12 && day in 1..31) {
                val y = today.year
                // LocalDate.of throws for impossible days such as 4月31日, and the catch turns that
                // into null. A date already past this year moves to the same month and day next
                // year: on 10 March, 3月1日 becomes 1 March of next year.
                var date = try { LocalDate.of(y, month, day) } catch (_: Throwable) { null }
                if (date != null && date.isBefore(today)) date = try { LocalDate.of(y + 1, month, day) } catch (_: Throwable) { null }
                if (date != null) return date
            }
        }
        Regex("(\\d{1,2})\\s*[日号]").find(text)?.let { m ->
            val day = m.groupValues[1].toIntOrNull() ?: 0
            if (day in 1..31) {
                // The current month is tried first. Example: on the 20th, 5号 becomes the 5th of
                // next month, while 25号 stays in this month. A day that does not exist in the
                // chosen month gives no date.
                var date = try { LocalDate.of(today.year, today.monthValue, day) } catch (_: Throwable) { null }
                if (date != null && date.isBefore(today)) {
                    // 已过的日子落到下个月（12 月跨到来年 1 月）
                    val next = today.plusMonths(1)
                    date = try { LocalDate.of(next.year, next.monthValue, day) } catch (_: Throwable) { null }
                }
                if (date != null) return date
            }
        }
        return null
    }

    /**
     * Returns a place phrase or an empty string. PLACE_WORDS is tried in list order, not text
     * order, so 学校 wins over 医院 even when 医院 comes first in the text.
     */
    private fun findPlace(text: String): String {
        // “在家/回家/到家/来家” 直接算家
        if (Regex("(在|回|到|来)\\s*家").containsMatchIn(text)) return "家"
        // 按地点词顺序，先命中先用
        for (w in PLACE_WORDS) {
            val idx = text.indexOf(w)
            if (idx >= 0) {
                // 向前最多带上 4 个字，遇到结束符就停
                var s = idx
                var back = 0
                // Example: in 去阳光小学北门接孩子, 小学 is found at index 3. Walking back takes 光 and 阳 and
                // stops at the stop character 去. The 北门 suffix is then appended, giving 阳光小学北门.
                while (s > 0 && back < 4 && PLACE_STOP.indexOf(text[s - 1]) < 0) { s--; back++ }
                var place = text.substring(s, idx + w.length)
                // 接上紧跟的门口等后缀
                val suf = PLACE_SUFFIX.firstOrNull { text.startsWith(it, idx + w.length) }
                if (suf != null) place += suf
                // Over-long phrases keep their last 8 characters, so the place word and its suffix
                // survive.
                if (place.length > 8) place = place.substring(place.length - 8)
                return place
            }
        }
        // 兜底：“在/去/到/往 X”，X 以院、校、店等结尾才算地点
        Regex("(?:在|去|到|往)\\s*([\\u4e00-\\u9fa5A-Za-z0-9]{2,8})").find(text)?.let { m ->
            val w = m.groupValues[1]
            // Only the first 在/去/到/往 match is tested, and its whole greedy run must end in one of
            // these characters. Example: 去人民广场 yields 人民广场.
            if (w.last() in "院校园场店馆门站区楼") return w
        }
        return ""
    }

    /**
     * Returns the clock time, or a default hour when only a daypart word appears, or null. Because
     * of that fallback, a bare 下午 gives 15:00, and parse then marks the time as exact.
     */
    private fun findTime(text: String): LocalTime? {
        // HH:MM 或 带时辰的时钟
        val m = Regex("(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上|夜里|今晚|明晚)?\\s*(\\d{1,2})\\s*[点时:：]\\s*(\\d{1,2})?\\s*(半)?")
            .find(text)
        if (m != null) {
            val part = m.groupValues[1]
            var h = m.groupValues[2].toIntOrNull()
            // Explicit minutes take priority over 半, so 3点半 gives 3:30 and 3点 gives 3:00.
            val mi = m.groupValues[3].toIntOrNull() ?: if (m.groupValues[4] == "半") 30 else 0  // “半” 取半小时
            // Out-of-range values such as 30点 skip the clock and fall through to the daypart words
            // below.
            if (h != null && h in 0..24 && mi in 0..59) {
                // "下午3点" becomes 15:00 and "今晚7点" 19:00; "中午1点" becomes 13:00 while "中午12点" stays 12:00;
                // "上午12点", "晚上12点" and "24点" all become 0:00.
                if (part in listOf("下午", "傍晚", "晚上", "夜里", "今晚", "明晚") && h < 12) h += 12
                // Only hours below 11 are shifted, so 中午11点 stays 11:00.
                if (part == "中午" && h < 11) h += 12
                if (part in listOf("凌晨", "早上", "早晨", "上午", "晚上", "夜里", "今晚", "明晚") && h == 12) h = 0
                if (h == 24) h = 0
                return LocalTime.of(h, mi)
            }
        }
        // 仅时辰词
        for (dp in DAYPARTS) if (text.contains(dp.first)) return LocalTime.of(dp.second, 0)
        return null
    }

    /**
     * Builds a short title. Pickup tasks get a fixed title such as 接孩子 or 送小朋友, and any 送 in the
     * text picks 送. Other kinds take the first clause of at least two characters and strip leading
     * headers.
     */
    private fun makeTitle(text: String, draft: Draft, date: LocalDate?): String {
        if (draft.kind == TaskKind.PICKUP) {
            val who = if (text.contains("小朋友") || text.contains("宝宝")) "小朋友" else "孩子"
            val act = if (text.contains("送")) "送" else "接"
            return "$act$who"
        }
        var t = text
        // 取第一段至少两个字的分句当标题底子
        var parts = t.split("，", "。", "；", ",", ";", "！", "!", "？", "?", "\n").map { it.trim() }
        val first = parts.firstOrNull { it.length >= 2 }
        if (first != null) t = first
        else t = text
        // 去掉消息开头的 @、公告头
        t = Regex("^[＠@](所有人|全体成员|全体|all|ALL|All)\\s*[，,、:：]?\\s*").replace(t, "")
        // Each pattern is anchored at the start and applied once in this order, so a date word is
        // removed only if it comes before a daypart and a clock time.
        t = Regex("^[＠@]我\\s*[，,、:：]?\\s*").replace(t, "")
        t = Regex("^(群公告|群通知|班级通知)\\s*[，,、:：]?\\s*").replace(t, "")
        t = Regex("^(老师|班主任|物业|学校|医院|通知|温馨提示)[：:，,]\\s*").replace(t, "")
        // 「X老师：」「X妈妈：」这类称呼开头
        t = Regex("^[^：:\\s]{0,10}(老师|班主任|园长|家长|阿姨|同学|妈妈|爸爸)[：:\\s]\\s*").replace(t, "")
        // 去掉开头的日期词（明天/下周/周X）
        t = Regex("^(明天|今天|后天|大后天|(下|本|这)?周[一二三四五六日天]|下周|本周|这周)").replace(t, "")
        // “下午/上午/晚上”等时辰
        t = Regex("^(上午|下午|中午|晚上|早上|傍晚|凌晨)").replace(t, "")
        // 开头的钟点（18:30、3点半）
        t = Regex("^\\d{1,2}\\s*[点时:：]\\s*\\d{0,2}\\s*(半)?").replace(t, "")
        // By this point 明天下午3点开家长会 has lost 明天, 下午 and 3点 in turn. Any leading punctuation left is
        // dropped here, giving 开家长会.
        t = Regex("^[，。、,;；\\s]+").replace(t, "").trim()
        // When stripping left nothing, the title falls back to the kind label plus 的事.
        if (t.isEmpty()) t = draft.kind.label + "的事"
        if (t.length > 18) t = t.substring(0, 18)
        return t
    }

    fun isBroadcast(text: String): Boolean = BROADCAST_WORDS.any { text.contains(it) }

    /**
     * @param rawIn   原始文本
     * @param members 需要用于判断“谁来做”的家庭成员
     */
    fun parse(
        rawIn: String,
        members: List<Member> = emptyList(),
        defaultTravel: Int = 20,
        defaultBuffer: Int = 30,
        now: LocalDateTime = LocalDateTime.now()
    ): Draft {
        // Full-width spaces become ASCII spaces before trimming. Blank input returns the default
        // Draft with dueAt 0, kind OTHER and score 0.
        val raw = rawIn.replace('　', ' ').trim()
        val d = Draft(raw = raw)
        if (raw.isEmpty()) return d
        d.broadcast = isBroadcast(raw)

        // 时间
        val date = findDate(raw, now)
        val time = findTime(raw)
        val exact = time != null
        // A message with a date but no time gets 20:00 and timeExact false. A message with a time
        // but no date gets today, or tomorrow if that clock time has already passed.
        val t: LocalDateTime? = if (date != null || time != null) {
            d.timeExact = exact
            val realDate = date ?: run {
                val today = now.toLocalDate()
                // time cannot be null here, because this branch needs a date or a time and the
                // date is null. Example: at 21:00, the text 8点 gives 8:00 tomorrow.
                if (time!!.isBefore(now.toLocalTime())) today.plusDays(1) else today
            }
            LocalDateTime.of(realDate, time ?: LocalTime.of(20, 0))
        } else null
        // The conversion uses the system default zone, so the same text yields different epoch
        // values in different zones.
        if (t != null) d.dueAt = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // 动作（够关键字就定）
        var bestKind = TaskKind.OTHER
        var bestScore = 0
        // Every keyword found in the text adds its weight, and overlapping words all count: 接孩子
        // scores 5, plus 2 for 接, 7 in total. A tie keeps the earlier kind, because of the strict
        // > and the insertion order of mapOf.
        for ((k, kws) in KIND_WORDS) {
            var s = 0
            for (kw in kws) if (raw.contains(kw.first)) s += kw.second
            if (s > bestScore) { bestScore = s; bestKind = k }
        }
        // 总分至少 2 才定类型
        if (bestScore >= 2) d.kind = bestKind

        d.place = findPlace(raw)
        d.bring = findBring(raw, members)
        // This runs after findPlace, so a found place is kept; a pickup with no place defaults to
        // 学校.
        if (d.place.isEmpty() && d.kind == TaskKind.PICKUP) d.place = "学校"

        d.assignee = findAssignee(raw, members)

        // Load is a base value by kind, plus one for an item to bring and one for 预约 or 排队,
        // clamped to 1..5. Example: a medical visit with an item and 预约 gives 4 + 1 + 1 = 6,
        // stored as 5.
        var load = when (d.kind) {
            TaskKind.MEDICAL -> 4
            TaskKind.PICKUP, TaskKind.PAYMENT, TaskKind.SCHOOL -> 3
            else -> 2
        }
        if (d.bring.isNotEmpty()) load++
        if (raw.contains("预约") || raw.contains("排队")) load++
        d.load = load.coerceIn(1, 5)

        // This must come after the kind decision, since makeTitle branches on draft.kind.
        d.title = makeTitle(raw, d, date)
        // Only pickup, medical and event tasks get the caller's default travel minutes.
        d.travelMin = if (d.kind == TaskKind.PICKUP || d.kind == TaskKind.MEDICAL || d.kind == TaskKind.EVENT) defaultTravel else 0
        // 按已抽出的字段打分
        d.score = 0
        // The score is at most 8: 2 for a due time, 2 for a kind, 1 each for place and bring, and
        // 2 for an assignee.
        if (d.dueAt > 0) d.score += 2
        if (d.kind != TaskKind.OTHER) d.score += 2
        if (d.place.isNotEmpty()) d.score += 1
        if (d.bring.isNotEmpty()) d.score += 1
        if (d.assignee.isNotEmpty()) d.score += 2
        return d
    }
}
