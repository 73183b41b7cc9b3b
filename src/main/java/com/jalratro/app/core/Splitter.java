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
     * Upper bound on segments kept; flush discards anything beyond 20.
     */
    public static final int MAX = 20;

    private final Regex HEAD = new Regex("^\\s*[\\[【]?(聊天记录|合并转发记录|转发的聊天记录)[\\]】]?\\s*$");

    private final Regex RULE = new Regex("^\\s*[-—_=·•*~]{3,}\\s*$");

    private final Regex PLACEHOLDER = new Regex(
        "^\\s*[\\[【](图片|照片|语音|视频|动画表情|表情|文件|链接|名片|位置|聊天记录|消息)[]】]\\s*$"
    );

    /**
     * A candidate name containing any of these words as a substring is rejected, so lines such as
     * "明天：交作业" are not read as a speaker.
     */
    private final List<String> NAME_STOP = CollectionsKt.listOf(new String[]{
        "今天", "明天", "后天", "昨天", "上午", "下午", "晚上", "早上", "中午",
        "傍晚", "时间", "放学", "上学", "记得", "通知", "作业", "打卡", "截止", "之前",
        "以前", "接", "送", "请", "改", "到", "在", "去", "带"
    });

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
     * Name is 1 to 10 characters with no colon or space; content must begin with a non-space and
     * is capped at 201 characters.
     */
    private final Regex INLINE = new Regex("^\\s*([^：:\\s]{1,10})[：:]\\s*(\\S.{0,200})$");

    private final String inlineName(String str) {
        final MatchResult find = this.INLINE.find(str, 0);
        String str2 = null;
        if (find == null) {
            return null;
        }
        String stringTrim = StringsKt.trim((CharSequence) find.getGroupValues().get(1)).toString();
        // Content shorter than 2 characters after trimming, e.g. "好：1", does not count as an
        // inline line.
        if (StringsKt.trim((CharSequence) find.getGroupValues().get(2)).toString().length() < 2) {
            return null;
        }
        if (nameLike(stringTrim)) {
            str2 = stringTrim;
        }
        return str2;
    }

    private final String speakerName(String str) {
        for (Regex regex : this.SPEAKER) {
            final MatchResult find = regex.find(str, 0);
            if (find != null) {
                String stringTrim = StringsKt.trim((CharSequence) find.getGroupValues().get(1)).toString();
                if (nameLike(stringTrim)) {
                    return stringTrim;
                }
            }
        }
        return null;
    }

    private final boolean nameLike(String str) {
        // Blank names, names longer than 10 characters, names with whitespace and names containing
        // a stop word are all rejected.
        if (!StringsKt.isBlank(str)) {
            if (str.length() <= 10) {
                boolean hasSpace;
                int i = 0;
                while (true) {
                    if (i >= str.length()) {
                        hasSpace = false;
                        break;
                    } else if (CharsKt.isWhitespace(str.charAt(i))) {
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
                    for (String str2 : stopWords) {
                        if (str.contains(str2)) {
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
     * Closes the current segment. Whitespace runs collapse to one space. A segment still flagged
     * as header-only, meaning a speaker line with no body, is dropped. Nothing is added once MAX
     * is reached. The builder and flag are always reset.
     */
    private static final void flush(
        ObjectRef<StringBuilder> objectRef, BooleanRef booleanRef, List<String> list
    ) {
        StringBuilder sb = objectRef.element;
        if (sb != null) {
            String string = sb.toString();
            Pattern patternCompile = Pattern.compile("\\s+");
            String stringReplaceAll = patternCompile.matcher(string).replaceAll(" ");
            String stringTrim = StringsKt.trim((CharSequence) stringReplaceAll).toString();
            if (!(StringsKt.isBlank(stringTrim)) && !(booleanRef.element) && list.size() < MAX) {
                list.add(stringTrim);
            }
        }
        objectRef.element = null;
        booleanRef.element = false;
    }

    private static final void start(
        ObjectRef<StringBuilder> objectRef, BooleanRef booleanRef, List<String> list, String str,
        boolean b
    ) {
        // The previous segment is flushed first so it is never merged with the new one.
        flush(objectRef, booleanRef, list);
        objectRef.element = new StringBuilder(str);
        // true marks a segment holding only a speaker name; flush drops it unless body text
        // arrives and clears the flag.
        booleanRef.element = b;
    }

    /** 多任务判定：拆分结果 >1 条即视为批量 */
    public final boolean isBatch(String text) {
        return split(text).size() > 1;
    }

    public final List<String> split(String text) {
        // Full-width spaces become ASCII spaces and CRLF or CR become LF, so trimming and
        // splitting treat them the same.
        String strReplaceChar = text.replace('\u3000', ' ');
        String strReplaceChar2 = strReplaceChar.replace("\r\n", "\n").replace('\r', '\n');
        if (StringsKt.isBlank(strReplaceChar2)) {
            return CollectionsKt.emptyList();
        }
        Iterable iterableSplit = Arrays.asList(strReplaceChar2.split("\n", -1));
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableSplit, 10));
        Iterator it = iterableSplit.iterator();
        while (it.hasNext()) {
            arrayList.add(StringsKt.trim((CharSequence) it.next()).toString());
        }
        ArrayList<String> arrayList2 = new ArrayList<>();
        for (Object obj : arrayList) {
            if (!(StringsKt.isBlank((String) obj))) {
                arrayList2.add((String) obj);
            }
        }
        if (arrayList2.isEmpty())
            return CollectionsKt.emptyList();
        boolean hasSpeaker = false;
        if (!arrayList2.isEmpty()) {
            Iterator it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                // One speaker line anywhere in the text turns on speaker mode for the whole text,
                // and inline names are then ignored.
                if (INSTANCE.speakerName((String) it2.next()) != null) {
                    hasSpeaker = true;
                    break;
                }
            }
        }
        // 没有说话人行时，至少两行“名字：内容”才按行内署名拆分
        boolean inlineMode = false;
        if (!hasSpeaker) {
            int inlineCount = 0;
            if (!arrayList2.isEmpty()) {
                for (String str : arrayList2) {
                    // Overflow guard for the counter; unreachable for any real line count.
                    if (INSTANCE.inlineName(str) != null && ++inlineCount < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            inlineMode = inlineCount >= 2;
        }
        ArrayList<String> arrayList3 = new ArrayList<>();
        ObjectRef objectRef = new ObjectRef();
        BooleanRef booleanRef = new BooleanRef();
        for (String str : arrayList2) {
            // Chat-history headers and media placeholders are skipped entirely and do not end the
            // current segment.
            if (!this.HEAD.matches(str) && !this.PLACEHOLDER.matches(str)) {
                if (this.RULE.matches(str)) {
                    // A divider line ends the current segment without starting a new one.
                    flush(objectRef, booleanRef, arrayList3);
                } else {
                    String strSpeakerName = speakerName(str);
                    if (strSpeakerName != null) {
                        start(objectRef, booleanRef, arrayList3, strSpeakerName, true);
                    } else if (!inlineMode || INSTANCE.inlineName(str) == null) {
                        StringBuilder sb = (StringBuilder) objectRef.element;
                        StringBuilder sbAppend = sb;
                        if (sb == null) {
                            StringBuilder sb2 = new StringBuilder();
                            objectRef.element = sb2;
                            sbAppend = sb2;
                        }
                        if (sbAppend.length() > 0) {
                            sbAppend.append(' ');
                        }
                        sbAppend.append(str);
                        // Body text arrived, so a speaker segment is no longer header-only and
                        // will be kept.
                        booleanRef.element = false;
                    } else {
                        // In inline mode each "名字：内容" line starts its own segment, with the whole
                        // line, name included, as its text.
                        start(objectRef, booleanRef, arrayList3, str, false);
                    }
                }
            }
        }
        flush(objectRef, booleanRef, arrayList3);
        ArrayList arrayList4 = new ArrayList();
        for (Object obj2 : arrayList3) {
            // Segments of one character are discarded after capping, so fewer than MAX may come
            // back even from long input.
            if (((String) obj2).length() >= 2) {
                arrayList4.add(obj2);
            }
        }
        return arrayList4;
    }
}
