/*
 * Breaks pasted chat text into at most 20 task segments. split normalizes line breaks, drops blank
 * lines, then picks a mode: if any line is a speaker header (a name followed by a time), each
 * header starts a segment prefixed with that name; otherwise, when at least two lines read as
 * "name: content", each such line starts a segment. Other lines are appended to the current
 * segment, divider lines close it, and forwarded-chat headings and media placeholders are skipped.
 * flush and start share the open builder and a header-only flag through Ref objects.
 */
package com.jalratro.app.core;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.CharsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/** 多任务拆分器：按说话人行、行内“名字：内容”和分隔线把一段文字拆成多条 */
public final class Splitter {
    private Splitter() {}

    public static final Splitter INSTANCE = new Splitter();

    /**
     * Cap on segments kept by flush; it counts segments before the final two-character filter in
     * split, so a short segment still takes a slot.
     */
    public static final int MAX = 20;

    /**
     * Matches a line that is only a forwarded-chat-record heading, optionally bracketed; split
     * skips such lines without closing the current segment.
     */
    private final Regex HEAD = new Regex("^\\s*[\\[【]?(聊天记录|合并转发记录|转发的聊天记录)[\\]】]?\\s*$");

    /**
     * A line of three or more dash, underscore, equals, dot, bullet, star or tilde characters acts
     * as a divider.
     */
    private final Regex RULE = new Regex("^\\s*[-—_=·•*~]{3,}\\s*$");

    /**
     * A line holding only a bracketed media or attachment tag, such as 【图片】, is skipped like a
     * heading.
     */
    private final Regex PLACEHOLDER = new Regex(
        "^\\s*[\\[【](图片|照片|语音|视频|动画表情|表情|文件|链接|名片|位置|聊天记录|消息)[]】]\\s*$"
    );

    /**
     * A candidate name containing any of these substrings is rejected; single characters such as 到
     * or 带 reject every name that contains them.
     */
    private final List<String> NAME_STOP = CollectionsKt.listOf(new String[]{
        "今天", "明天", "后天", "昨天", "上午", "下午", "晚上", "早上", "中午",
        "傍晚", "时间", "放学", "上学", "记得", "通知", "作业", "打卡", "截止", "之前",
        "以前", "接", "送", "请", "改", "到", "在", "去", "带"
    });

    /**
     * Speaker header forms: name then time, name then full date and time, name then month-day and
     * time, or name then a relative day or weekday and time; the lazy name group is 1 to 16
     * characters, with an optional colon before the time.
     */
    private final List<Regex> SPEAKER = CollectionsKt.listOf(new Regex[]{
        new Regex("^\\s*(.{1,16}?)\\s*[:：]?\\s*(\\d{1,2}[:：]\\d{2})\\s*$"),
        new Regex(
            "^\\s*(.{1,16}?)\\s*[:：]?\\s*\\d{4}年\\d{1,2}月\\d{1,2}日\\s*\\d{1,2}[:：]\\d{2}\\s*$"
        ),
        new Regex("^\\s*(.{1,16}?)\\s*[:：]?\\s*\\d{1,2}月\\d{1,2}日\\s*\\d{1,2}[:：]\\d{2}\\s*$"),
        new Regex(
            "^\\s*(.{1,16}?)\\s*[:：]?\\s*(昨天|前天|今天|星期[一二三四五六日天]|周[一二三四五六日天])\\s*\\d{1,2}[:：]\\d{2}\\s*$"
        )
    });

    /**
     * Inline form: a name of 1 to 10 characters with no colon or whitespace, a colon, then content
     * that starts with a non-space character and is at most 201 characters long.
     */
    private final Regex INLINE = new Regex("^\\s*([^：:\\s]{1,10})[：:]\\s*(\\S.{0,200})$");

    /**
     * Returns the name only if the trimmed content has at least two characters and the name passes
     * nameLike; e.g. 数学：做练习册 gives 数学, while 明天：带伞 gives null because 明天 is a stop word.
     */
    private final String inlineName(String line) {
        final MatchResult match = this.INLINE.find(line, 0);
        String name = null;
        if (match == null) {
            return null;
        }
        String candidate = StringsKt.trim((CharSequence) match.getGroupValues().get(1)).toString();
        if (StringsKt.trim((CharSequence) match.getGroupValues().get(2)).toString().length() < 2) {
            return null;
        }
        if (nameLike(candidate)) {
            name = candidate;
        }
        return name;
    }

    /**
     * Tries the patterns in order and returns the first candidate that passes nameLike; e.g. 今天
     * 18:30 gives null, since 今天 is a stop word and no later form matches.
     */
    private final String speakerName(String line) {
        for (Regex regex : this.SPEAKER) {
            final MatchResult match = regex.find(line, 0);
            if (match != null) {
                String candidate = StringsKt.trim((CharSequence) match.getGroupValues().get(1)).toString();
                if (nameLike(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * A name must be non-blank, at most 10 characters, free of whitespace and free of every
     * NAME_STOP entry.
     */
    private final boolean nameLike(String name) {
        if (!StringsKt.isBlank(name)) {
            if (name.length() <= 10) {
                boolean hasSpace;
                int i = 0;
                while (true) {
                    if (i >= name.length()) {
                        hasSpace = false;
                        break;
                    } else if (CharsKt.isWhitespace(name.charAt(i))) {
                        hasSpace = true;
                        break;
                    } else
                        i++;
                }
                if (hasSpace) {
                    return false;
                }
                List<String> stopWords = this.NAME_STOP;
                boolean hasStopWord = false;
                if (!(stopWords instanceof Collection) || !stopWords.isEmpty()) {
                    for (String word : stopWords) {
                        if (name.contains(word)) {
                            hasStopWord = true;
                            break;
                        }
                    }
                }
                return !hasStopWord;
            }
            return false;
        }
        return false;
    }

    /**
     * Closes the open segment: whitespace runs collapse to one space, and the text is kept only if
     * non-blank, not a bare speaker header, and fewer than MAX segments are stored. The builder
     * and flag are reset even when the text is dropped.
     */
    private static final void flush(
        ObjectRef<StringBuilder> current, BooleanRef headerOnly, List<String> segments
    ) {
        StringBuilder sb = current.element;
        if (sb != null) {
            String text = sb.toString();
            Pattern whitespace = Pattern.compile("\\s+");
            String collapsed = whitespace.matcher(text).replaceAll(" ");
            String segment = StringsKt.trim((CharSequence) collapsed).toString();
            if (!(StringsKt.isBlank(segment)) && !(headerOnly.element) && segments.size() < MAX) {
                segments.add(segment);
            }
        }
        current.element = null;
        headerOnly.element = false;
    }

    /**
     * Closes any open segment and opens one with the given text; speakerOnly marks it as a bare
     * header until a content line is appended, so a speaker line with no message is discarded.
     */
    private static final void start(
        ObjectRef<StringBuilder> current, BooleanRef headerOnly, List<String> segments, String text,
        boolean speakerOnly
    ) {
        flush(current, headerOnly, segments);
        current.element = new StringBuilder(text);
        headerOnly.element = speakerOnly;
    }

    /** 多任务判定：拆分结果 >1 条即视为批量 */
    public final boolean isBatch(String text) {
        // Runs the full split; a single segment or none is not a batch.
        return split(text).size() > 1;
    }

    public final List<String> split(String text) {
        // Ideographic spaces become ASCII spaces and CR or CRLF become LF, so trimming and the
        // newline split treat all inputs alike.
        String spaced = text.replace('\u3000', ' ');
        String normalized = spaced.replace("\r\n", "\n").replace('\r', '\n');
        if (StringsKt.isBlank(normalized)) {
            return CollectionsKt.emptyList();
        }
        // Limit -1 keeps trailing empty pieces; the blank filter below removes them.
        Iterable rawLines = Arrays.asList(normalized.split("\n", -1));
        ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(rawLines, 10));
        Iterator it = rawLines.iterator();
        while (it.hasNext()) {
            trimmed.add(StringsKt.trim((CharSequence) it.next()).toString());
        }
        ArrayList<String> lines = new ArrayList<>();
        for (Object line : trimmed) {
            if (!(StringsKt.isBlank((String) line))) {
                lines.add((String) line);
            }
        }
        if (lines.isEmpty())
            return CollectionsKt.emptyList();
        // One speaker line anywhere puts the whole text in speaker mode, which leaves inline mode
        // off.
        boolean hasSpeaker = false;
        if (!lines.isEmpty()) {
            Iterator lineIterator = lines.iterator();
            while (lineIterator.hasNext()) {
                if (INSTANCE.speakerName((String) lineIterator.next()) != null) {
                    hasSpeaker = true;
                    break;
                }
            }
        }
        // 没有说话人行时，至少两行“名字：内容”才按行内署名拆分
        boolean inlineMode = false;
        if (!hasSpeaker) {
            int inlineCount = 0;
            if (!lines.isEmpty()) {
                for (String line : lines) {
                    if (INSTANCE.inlineName(line) != null && ++inlineCount < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            inlineMode = inlineCount >= 2;
        }
        // Example: lines 老师 18:30, 明天带伞, 家长 18:35, 收到 give the segments 老师 明天带伞 and 家长 收到.
        ArrayList<String> segments = new ArrayList<>();
        ObjectRef current = new ObjectRef();
        BooleanRef headerOnly = new BooleanRef();
        for (String line : lines) {
            // Headings and placeholders are skipped without flushing, so the text around them
            // stays in one segment.
            if (!this.HEAD.matches(line) && !this.PLACEHOLDER.matches(line)) {
                if (this.RULE.matches(line)) {
                    flush(current, headerOnly, segments);
                } else {
                    // Speaker detection comes first, so a speaker line is never treated as inline
                    // or plain content.
                    String speaker = speakerName(line);
                    if (speaker != null) {
                        start(current, headerOnly, segments, speaker, true);
                    } else if (!inlineMode || INSTANCE.inlineName(line) == null) {
                        StringBuilder sb = (StringBuilder) current.element;
                        StringBuilder builder = sb;
                        if (sb == null) {
                            StringBuilder fresh = new StringBuilder();
                            current.element = fresh;
                            builder = fresh;
                        }
                        if (builder.length() > 0) {
                            builder.append(' ');
                        }
                        builder.append(line);
                        headerOnly.element = false;
                    } else {
                        // In inline mode the whole line, name included, opens the new segment.
                        start(current, headerOnly, segments, line, false);
                    }
                }
            }
        }
        // Closes the last open segment, which no later line would flush.
        flush(current, headerOnly, segments);
        ArrayList result = new ArrayList();
        for (Object segment : segments) {
            // Drops segments shorter than two characters, after the MAX cap was applied.
            if (((String) segment).length() >= 2) {
                result.add(segment);
            }
        }
        return result;
    }
}
