package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;

import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Fairness rules behind the 家务 and 家人 tabs: the 30-day window, the unassigned bucket, the index. */
public class FairnessTest {
    private static final long DAY = 86_400_000L;
    private static final long NOW = 1_800_000_000_000L;
    private final Member a = new Member("a", "甲", "", 1);
    private final Member b = new Member("b", "乙", "", 2);

    private static Task task(String assignee, int load, TaskStatus status, long dueAt, long doneAt, String recur) {
        Task t = new Task();
        t.setAssigneeId(assignee);
        t.setLoad(load);
        t.setStatus(status);
        t.setDueAt(dueAt);
        t.setDoneAt(doneAt);
        t.setRecur(recur);
        return t;
    }

    @Test
    public void barsCountTheWindowAndKeepUnassignedWorkInTheTotal() {
        Task dropped = task("a", 5, TaskStatus.DROPPED, 0, 0, "");
        Task demo = task("a", 5, TaskStatus.TODO, 0, 0, "");
        demo.setDemo(true);
        List<Task> tasks = Arrays.asList(
                task("a", 2, TaskStatus.DONE, 0, NOW - 29 * DAY, ""),      // done inside the window: 2
                task("a", 5, TaskStatus.DONE, 0, NOW - 31 * DAY, ""),      // done before it: not counted
                task("a", 1, TaskStatus.DONE, 0, NOW - 90 * DAY, "daily"), // recurring: always, 30
                task("b", 3, TaskStatus.TODO, NOW - 36 * DAY, 0, ""),      // open, overdue < 37 days: 3
                task("b", 5, TaskStatus.TODO, NOW - 38 * DAY, 0, ""),      // open, overdue > 37 days: not counted
                task("b", 9, TaskStatus.TODO, 0, 0, ""),                   // no due time; load clamps to 5
                task("gone", 2, TaskStatus.TODO, 0, 0, "weekly"),          // removed member: unassigned, 8.6
                task("", 1, TaskStatus.TODO, 0, 0, ""),                    // unassigned: 1
                dropped, demo);
        List<Fairness.Bar> bars = Fairness.INSTANCE.bars(Arrays.asList(b, a), tasks, NOW);
        double total = 32 + 8 + 8.6 + 1;
        assertEquals("a", bars.get(0).getMemberId()); // heaviest first
        assertEquals(32.0, bars.get(0).getWeight(), 1e-9);
        assertEquals(8.0, bars.get(1).getWeight(), 1e-9);
        assertEquals(32 / total, bars.get(0).getRatio(), 1e-9);
        assertEquals(8 / total, bars.get(1).getRatio(), 1e-9);
    }

    @Test
    public void indexAndComment() {
        List<Fairness.Bar> uneven = Arrays.asList(new Fairness.Bar("a", "甲", 30, 0.75, 1), new Fairness.Bar("b", "乙", 10, 0.25, 2));
        assertEquals(75, Fairness.INSTANCE.index(uneven));
        assertEquals("有点偏：甲 这边偏重，可以调一调", Fairness.INSTANCE.comment(75, uneven));
        List<Fairness.Bar> oneSided = Arrays.asList(new Fairness.Bar("a", "甲", 10, 1, 1), new Fairness.Bar("b", "乙", 0, 0, 2),
                new Fairness.Bar("c", "丙", 0, 0, 3));
        assertEquals(33, Fairness.INSTANCE.index(oneSided));
        assertEquals("偏得比较多：甲 一个人扛了大部分操心活", Fairness.INSTANCE.comment(33, oneSided));
        assertEquals(100, Fairness.INSTANCE.index(uneven.subList(0, 1)));
        List<Fairness.Bar> idle = Arrays.asList(new Fairness.Bar("a", "甲", 0, 0, 1), new Fairness.Bar("b", "乙", 0, 0, 2));
        assertEquals(100, Fairness.INSTANCE.index(idle));
        assertEquals("还没有可统计的事，记几件再看", Fairness.INSTANCE.comment(100, idle));
        assertEquals("先添加家庭成员，才能算公平", Fairness.INSTANCE.comment(100, Collections.emptyList()));
    }
}
