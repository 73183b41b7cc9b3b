/*
 * Function object that takes a Member and shows a confirmation dialog in the family fragment,
 * titled with the member's name. The positive button passes the member and the fragment to
 * MemberDeleteListener. The function always returns Unit.
 */
package app.chore;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.jalratro.app.model.Member;

public final class RemoveMemberAction extends Lambda implements Function1 {
    public final FamilyFragment activity;

    public RemoveMemberAction(FamilyFragment activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        Member m = (Member) o;
        FamilyFragment fragment = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setTitle("移除「" + m.getName() + "」？");
        builder.setMessage("已指派给他/她的事会变成「未指派」。");
        builder.setPositiveButton("移除", new MemberDeleteListener(m, fragment));
        // A null listener lets the cancel button just close the dialog without doing anything
        // else.
        builder.setNegativeButton("取消", null);
        builder.show();
        return Unit.INSTANCE;
    }
}
