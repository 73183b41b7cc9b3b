/*
 * Checks that a first start seeds two members and three demo tasks. A hand-built task with most
 * fields off their defaults must then survive FreshApp.restart. The reloaded lists equal the
 * snapshots yet hold new objects, so the round trip is checked field by field, not by identity.
 */
package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalratro.app.FreshApp;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.model.TaskStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreSeedTest {
    @Test
    public void firstStartSeedsAndDataSurvivesRestart() throws Exception {
        FreshApp.start();
        Store s = Store.INSTANCE;
        assertEquals(Arrays.asList("爸爸", "妈妈"), Arrays.asList(s.getMembers().get(0).getName(), s.getMembers().get(1).getName()));
        assertEquals(3, s.demoCount());
        assertEquals(3, s.getTasks().size());

        Task mine = new Task();
        mine.setTitle("取体检报告");
        mine.setKind(TaskKind.MEDICAL);
        mine.setDueAt(System.currentTimeMillis() + 86_400_000L);
        mine.setSource(Source.PHOTO);
        // Done status, doneAt, unconfirmed, photo source and load 4 are all set away from a fresh
        // task, so the JSON round trip has to carry each of them.
        mine.setStatus(TaskStatus.DONE);
        mine.setDoneAt(12345L);
        mine.setConfirmed(false);
        mine.setLoad(4);
        mine.setAssigneeId(s.getMembers().get(1).getId());
        s.add(mine);
        // Copied before the restart so the comparison is against the state before reloading.
        List<Member> members = new ArrayList<>(s.getMembers());
        List<Task> tasks = new ArrayList<>(s.getTasks());

        FreshApp.restart(); // the lists are read back from the saved JSON, no second seeding
        assertEquals(members, s.getMembers());
        assertEquals(tasks, s.getTasks());
        // A different reference proves the tasks were rebuilt from storage and not kept in memory.
        assertTrue(s.getTasks().get(0) != tasks.get(0));
    }
}
