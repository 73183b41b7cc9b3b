/*
 * Drives the family tab. Each member row shows an initial, the name, the role (a blank role shows
 * as 家庭成员) and a load share. Members are added through a dialog. Removal asks for confirmation and
 * clears the removed member's task assignments. When only one member is left, that row's delete
 * button is invisible.
 */
package com.jalratro.app.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.chore.FamilyFragment;

import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.ui.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 家人 tab (issue 6): member list, adding and removing members. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTabTest {

    @Test
    public void listAddAndRemoveMembers() {
        TabsHelper.emptyStore();
        TabsHelper.member("爸爸", "家长");
        // A role of a single space counts as blank, so the row falls back to 家庭成员.
        Member mom = TabsHelper.member("妈妈", " ");
        Task shopping = TabsHelper.task("买菜", TaskKind.SHOPPING, mom.getId(), 2, false);
        MainActivity a = TabsHelper.openTab(R.id.tab_family);
        RecyclerView rv = a.findViewById(R.id.rvMembers);
        // The avatar is the name's first character; mom owns the only task, so her share is 100%
        // and dad's 0%.
        assertEquals(Arrays.asList("爸", "爸爸", "家长", "负荷 0%"), TabsHelper.texts(rv.getChildAt(0)));
        assertEquals(Arrays.asList("妈", "妈妈", "家庭成员", "负荷 100%"), TabsHelper.texts(rv.getChildAt(1)));

        addMember(a, "奶奶", "外婆");
        assertEquals(3, rv.getChildCount());
        assertEquals(Arrays.asList("奶", "奶奶", "外婆", "负荷 0%"), TabsHelper.texts(rv.getChildAt(2)));
        FamilyFragment f = (FamilyFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The third member gets the third entry of the fragment's avatarColors, so the color
        // follows the member's position.
        assertEquals(f.avatarColors[2], Store.INSTANCE.getMembers().get(2).getColor());

        addMember(a, "  ", "舅舅"); // blank name: nothing added
        assertEquals(3, Store.INSTANCE.getMembers().size());

        // Deleting mom asks first; after confirming, her shopping task is left with an empty
        // assignee id.
        rv.getChildAt(1).findViewById(R.id.btnDel).performClick();
        TabsHelper.idle(a);
        assertEquals("移除「妈妈」？", TabsHelper.dialogTexts().get(0));
        TabsHelper.confirm(a);
        assertEquals("", shopping.getAssigneeId());
        assertEquals(2, rv.getChildCount());
        // Two members remain, so deleting is still allowed.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.btnDel).getVisibility());

        rv.getChildAt(0).findViewById(R.id.btnDel).performClick();
        TabsHelper.idle(a);
        TabsHelper.confirm(a);
        assertEquals("奶奶", TabsHelper.texts(rv.getChildAt(0)).get(1));
        // After dad is also removed, 奶奶 is the last member and her delete button is hidden, not
        // just disabled.
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.btnDel).getVisibility());
    }

    /** 添加家人: fills the dialog's name and role fields and presses 添加. */
    private static void addMember(MainActivity a, String name, String role) {
        // The dialog's first EditText is the name and the second the role; confirm presses the
        // positive button.
        TabsHelper.click(a, R.id.btnAddMember);
        List<EditText> fields = TabsHelper.find(TabsHelper.latestDialog().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(role);
        TabsHelper.confirm(a);
    }
}
