/*
 * Formats epoch-millisecond instants as local labels and computes departure times. Each conversion
 * resolves ZoneId.systemDefault() at call time, and every method except toLocal treats a
 * non-positive instant as unset.
 */
package com.jalratro.app.core;

import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** 时间格式化与出发时刻 */
public final class TimeFmt {
    private TimeFmt() {}

    public static final TimeFmt INSTANCE = new TimeFmt();

    private final DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");

    private final DateTimeFormatter md = DateTimeFormatter.ofPattern("M月d日");

    /**
     * Indexed by DayOfWeek.getValue() minus 1, so Monday (1) maps to 周一 and Sunday (7) to 周日.
     */
    private final String[] wd = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

    private final ZoneId getZone() {
        ZoneId zoneId = ZoneId.systemDefault();
        return zoneId;
    }

    public final LocalDateTime toLocal(long ms) {
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), getZone());
        return localDateTime;
    }

    /** HH:mm（本地时区） */
    public final String timeLabel(long ms) {
        if (ms <= 0L)
            return "";
        String strFormat = this.hm.format(toLocal(ms));
        return strFormat;
    }

    /** 今天 / 明天 / 后天 / 6月1日 周一（本地日历日） */
    public final String dayLabel(long ms) {
        if (ms <= 0L)
            return "未定时间";
        LocalDate date = toLocal(ms).toLocalDate();
        // Today comes from LocalDate.now() in the same default zone, so labels change at local
        // midnight; dates before today fall through to the month-day form.
        LocalDate today = LocalDate.now();
        if (Intrinsics.areEqual(date, today))
            return "今天";
        if (Intrinsics.areEqual(date, today.plusDays(1L)))
            return "明天";
        if (Intrinsics.areEqual(date, today.plusDays(2L)))
            return "后天";
        return this.md.format(date) + " " + this.wd[date.getDayOfWeek().getValue() - 1];
    }

    /** 出发时刻 = 事件时刻 − 路上耗时（无效返回 0） */
    public final long leaveAt(long eventAt, int travelMin) {
        if (eventAt <= 0L)
            return 0L;
        // travelMin is widened to long before multiplying, e.g. 30 minutes subtracts 1,800,000 ms,
        // so an event at 18:30 gives 18:00.
        return eventAt - (travelMin * 60000L);
    }

    /** 出发时刻文案：按耗时倒推的本地出发时刻 + “出发”（无时刻/无耗时返回 ""） */
    public final String leaveText(long eventAt, int travelMin) {
        // Unlike leaveAt, a zero travel time also yields empty text.
        if (eventAt <= 0L || travelMin <= 0)
            return "";
        return this.hm.format(toLocal(eventAt - (travelMin * 60000L))) + " 出发";
    }

    /** 一行“何时”：今天 18:30 */
    public final String whenText(long ms) {
        if (ms <= 0L)
            return "未设定时间";
        return dayLabel(ms) + " " + timeLabel(ms);
    }
}
