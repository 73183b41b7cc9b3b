package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.http.HeaderReader;

import com.jalratro.app.model.Member;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.model.TaskStatus;

import java.io.EOFException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;
import okio.Buffer;

import org.junit.Test;

/** Rules the capture, confirm and chore screens rest on; plain JVM, no Android needed. */
public class CoreRulesTest {
    private static final LocalDateTime NOW = LocalDateTime.of(2026, 12, 18, 14, 0); // a Friday
    private static final Member DAD = new Member("d", "爸爸", "家长", 0);
    private static final Member MOM = new Member("m", "小芳", "家长", 0);
    private static final List<Member> FAMILY = Arrays.asList(DAD, MOM);

    private static Extractor.Draft parse(String text) {
        return Extractor.INSTANCE.parse(text, FAMILY, 20, 30, NOW);
    }

    private static LocalDateTime due(String text) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(parse(text).getDueAt()), ZoneId.systemDefault());
    }

    @Test
    public void extractorTimeWords() {
        assertEquals(NOW.plusDays(1).withHour(15), due("明天下午3点接孩子"));
        assertEquals(NOW.plusDays(1).withHour(3).withMinute(30), due("3点半开家长会")); // past today -> tomorrow
        assertEquals(NOW.withHour(16), due("下午4点取快递"));
        assertEquals(NOW.plusDays(2).withHour(9), due("后天上午9点复查"));
        assertEquals(NOW.plusDays(3).withHour(20), due("大后天交物业费")); // date only -> 20:00
        assertEquals(NOW.plusDays(3).withHour(8).withMinute(30), due("下周一8点半交作业")); // Monday before Friday: 12-21
        assertEquals(NOW.plusDays(2).withHour(10), due("周天上午10点去公园")); // 周天 is Sunday
        assertEquals(NOW.plusDays(7).withHour(9), due("周五上午9点开会")); // today's weekday, time passed: next week
        assertEquals(NOW.withHour(19), due("今晚7点开家长会"));
        assertEquals(NOW.plusDays(1).withHour(0), due("晚上12点前交表")); // midnight, not noon
        assertFalse(parse("大后天交物业费").getTimeExact());
        assertEquals(0L, parse("记得交物业费").getDueAt());
    }

    @Test
    public void extractorKindPlaceBringAssigneeScore() {
        assertEquals(TaskKind.MEDICAL, parse("放学后带孩子去打疫苗").getKind()); // 打疫苗 5 beats 放学 4
        assertEquals("", parse("放学后带孩子去打疫苗").getBring()); // 孩子 is a person
        assertEquals(TaskKind.OTHER, parse("送文件").getKind()); // 送 alone scores 1
        assertEquals("实验小学北门", parse("今天下午1点在实验小学北门接孩子").getPlace());
        assertEquals("家", parse("在家做饭").getPlace());
        assertEquals("万达广场", parse("周六去万达广场").getPlace());
        assertEquals("学校", parse("明天下午3点接孩子").getPlace()); // pickup fallback
        assertEquals("家长会", parse("下周三晚上7点半家长会，在学校礼堂").getTitle()); // whole date word, then time
        assertEquals("医保卡", parse("带小芳去医院，带上医保卡").getBring()); // member skipped
        assertEquals("户口本", parse("带水杯，记得带户口本").getBring()); // 记得 wins
        assertEquals("m", parse("小芳明天交物业费").getAssignee());
        assertEquals("m", parse("@小芳 交物业费").getAssignee());
        assertEquals(6, parse("明天下午3点接孩子，记得带跳绳").getScore());
        assertEquals(8, parse("小芳明天下午3点接孩子，记得带跳绳").getScore());
    }

    @Test
    public void splitterSegments() {
        Splitter sp = Splitter.INSTANCE;
        assertEquals(Arrays.asList("爸爸 明天交作业", "妈妈 周五家长会"),
                sp.split("爸爸 10:30\n明天交作业\n妈妈 10:31\n周五家长会"));
        assertEquals(Arrays.asList("张三：明天交作业", "李四：周五开家长会"), sp.split("张三：明天交作业\n李四：周五开家长会"));
        assertEquals(Arrays.asList("明天交作业", "周五开家长会"), sp.split("明天交作业\n[图片]\n———\n周五开家长会"));
        assertEquals(Collections.singletonList("爸爸 好的收到"),
                sp.split("[聊天记录]\n爸爸 12月1日 10:30\n好的收到\n妈妈 昨天 9:00\n[语音]"));
        assertTrue(sp.isBatch("张三：明天交作业\n李四：周五开家长会"));
        assertFalse(sp.isBatch("明天下午3点接孩子，记得带跳绳"));
        assertFalse(sp.isBatch("张三：明天交作业"));
        assertFalse(sp.isBatch("明天：交作业\n后天：开家长会")); // date words are not names
        assertTrue(sp.split(" \n ").isEmpty());
    }

    @Test
    public void headerReaderReadsBlockUpToBlankLine() throws Exception {
        Buffer in = new Buffer().writeUtf8("Host: example.org\nX-Note:  a b \nno colon here\n:leading\n:k:v\n\nbody");
        Headers h = new HeaderReader(in).readHeaders();
        assertEquals(5, h.size());
        assertEquals("example.org", h.get("Host"));
        assertEquals("a b", h.value(1));
        assertEquals("", h.name(2));
        assertEquals("no colon here", h.value(2));
        assertEquals("leading", h.value(3));
        assertEquals(":k", h.name(4));
        assertEquals("v", h.value(4));
        assertEquals("body", in.readUtf8());
        HeaderReader small = new HeaderReader(new Buffer().writeUtf8("A: 1\nB: 22222222\n\n"));
        small.headerLimit = 10;
        try {
            small.readHeaders();
            fail("header block over the limit must not be read");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void nextFireAtRules() {
        long now = 1_000_000_000_000L;
        ReminderScheduler rs = ReminderScheduler.INSTANCE;
        Task t = new Task();
        t.setDueAt(now + 120 * 60_000L);
        t.setTravelMin(20);
        t.setRemindBefore(30);
        assertEquals(now + 70 * 60_000L, rs.nextFireAt(t, now, false));
        t.setDemo(true);
        assertEquals(0L, rs.nextFireAt(t, now, true));
        t.setDemo(false);
        t.setDueAt(now + 30 * 60_000L); // reminder time already passed, event not yet
        assertEquals(0L, rs.nextFireAt(t, now, false));
        assertEquals(now + 1000L, rs.nextFireAt(t, now, true));
        t.setDueAt(now - 1);
        assertEquals(0L, rs.nextFireAt(t, now, true));
        t.setDueAt(0L);
        assertEquals(0L, rs.nextFireAt(t, now, true));
    }

    @Test
    public void storedNamesReadBackLeniently() {
        assertEquals(Source.PHOTO, Source.Companion.of("photo"));
        assertEquals(Source.MANUAL, Source.Companion.of(null));
        assertEquals(Source.MANUAL, Source.Companion.of("fax"));
        assertEquals(TaskKind.SOCIAL, TaskKind.Companion.of("SOCIAL"));
        assertEquals(TaskKind.OTHER, TaskKind.Companion.of("GARDEN"));
        assertEquals(TaskStatus.TODO, TaskStatus.Companion.of(""));
    }

}
