/*
 * Exercises MainActivity's chore tab over a store that TabsHelper empties and fills with two
 * members. The first test shows that a demo task is left out of the fairness figures. It then
 * shows that non-demo loads of 3 and 1 give the index, note, bars and per-member dialog. The
 * second test presses done on a weekly rotating chore: the task closes, the next occurrence goes
 * to the other member a week later, one alarm is rearmed, and the list and bars refresh. Views are
 * read by child position, so the assertions depend on row order.
 */
package com.jalratro.app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.model.TaskStatus;
import com.jalratro.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The 家务 tab (issue 6): fairness index, bars, explanation dialog and rotating weekly chores. */
@RunWith(RobolectricTestRunner.class)
public class ChoreTabTest {
    /**
     * Rebuilt before each test; their ids are used as assignees and in rotation strings.
     */
    private Member dad;
    private Member mom;

    @Before
    public void setUp() {
        // Emptying first makes these two the only members, so the shares below add up over just
        // them.
        TabsHelper.emptyStore();
        dad = TabsHelper.member("爸爸", "家长");
        mom = TabsHelper.member("妈妈", "");
    }

    @Test
    public void fairnessIndexBarsAndExplanation() {
        // Only demo work so far: nothing countable.
        TabsHelper.task("示例大扫除", TaskKind.HOUSEHOLD, dad.getId(), 5, true);
        // The task above was created with the demo flag true, so nothing counts yet and the note
        // says so.
        MainActivity a = TabsHelper.openTab(R.id.tab_chore);
        assertEquals("还没有可统计的事，记几件再看", TabsHelper.text(a, R.id.tvFairNote));

        // Weights 3 and 1 give index 75: "a bit uneven", dad heavier.
        TabsHelper.task("交学费", TaskKind.PAYMENT, dad.getId(), 3, false);
        TabsHelper.task("买菜", TaskKind.SHOPPING, mom.getId(), 1, false);
        // Selecting the tab again makes it reread the store after the two new tasks.
        TabsHelper.selectTab(a, R.id.tab_chore);
        // Dad carries 3 of 4 load units, mom 1, so the shares are 75% and 25%, and dad is named as
        // the heavier side.
        assertEquals("75", TabsHelper.text(a, R.id.tvFairIndex));
        assertEquals("有点偏：爸爸 这边偏重，可以调一调", TabsHelper.text(a, R.id.tvFairNote));
        assertEquals(Arrays.asList("爸爸 75%", "妈妈 25%"), bars(a));

        ((ViewGroup) a.findViewById(R.id.llBars)).getChildAt(1).performClick();
        TabsHelper.idle(a);
        // The dialog opened by mom's bar shows her name, then her weighted load over 30 days,
        // which is 1.0 for her single load-1 task.
        List<String> dialog = TabsHelper.dialogTexts();
        assertEquals("妈妈", dialog.get(0));
        assertTrue(dialog.get(1), dialog.get(1).startsWith("近 30 天加权负荷：1.0\n"));
    }

    @Test
    public void doneOnWeeklyChoreRotatesToOtherMemberAndRearmsReminder() {
        // Due two days ahead so the rescheduled alarm for the occurrence a week later is clearly
        // in the future.
        long due = System.currentTimeMillis() + 2 * 86_400_000L;
        Task chore = TabsHelper.task("倒垃圾", TaskKind.HOUSEHOLD, dad.getId(), 3, false);
        chore.setRecur("weekly");
        chore.setRotationIds(dad.getId() + "," + mom.getId());
        chore.setDueAt(due);
        Store.INSTANCE.update(chore);
        MainActivity a = TabsHelper.openTab(R.id.tab_chore);
        // Only dad holds countable load at first, so his bar is 100% and mom's 0%.
        assertEquals(Arrays.asList("爸爸 100%", "妈妈 0%"), bars(a));

        RecyclerView rv = a.findViewById(R.id.rvChores);
        rv.getChildAt(1).findViewById(R.id.btnDone).performClick();
        TabsHelper.idle(a);

        assertEquals("完成，已轮换给下一位", ShadowToast.getTextOfLatestToast());
        assertEquals(TaskStatus.DONE, chore.getStatus());
        // The closed occurrence keeps dad as assignee; only the new occurrence moves to mom.
        assertEquals(dad.getId(), chore.getAssigneeId()); // the done record stays with who did it
        List<Task> chores = Store.INSTANCE.chores();
        assertEquals(1, chores.size());
        Task next = chores.get(0);
        assertEquals(mom.getId(), next.getAssigneeId());
        assertEquals(due + 7 * 86_400_000L, next.getDueAt());
        AlarmManager am = a.getSystemService(AlarmManager.class);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // Exactly one alarm remains, 30 minutes (1,800,000 ms) before the new due time.
        assertEquals(next.getDueAt() - 30 * 60_000L, alarms.get(0).getTriggerAtMs());
        // The list shows the new occurrence for mom, and the bars moved with it.
        List<String> row = TabsHelper.texts(rv.getChildAt(1));
        assertTrue(row.toString(), row.get(1).endsWith(" · 妈妈"));
        assertFalse(bars(a).toString(), bars(a).contains("妈妈 0%"));
    }

    /** One "name pct" string per bar row. */
    private static List<String> bars(MainActivity a) {
        // Each bar row's texts are joined with one space, giving strings such as 爸爸 75%.
        ViewGroup ll = a.findViewById(R.id.llBars);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) out.add(String.join(" ", TabsHelper.texts(ll.getChildAt(i))));
        return out;
    }
}
