package app.chore;

import com.jalratro.app.model.Member;

/**
 * One-argument function that asks for confirmation before removing a member; nothing is removed
 * until the positive button is pressed.
 */
public final class RemoveMemberAction extends e3.j_2 implements d3.l_2 {
    public final FamilyFragment activity;

    public RemoveMemberAction(FamilyFragment activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        Member m = (Member) o;
        e3.i_2.e(m, "m");
        int i = FamilyFragment.stateFlag;
        FamilyFragment fragment = this.activity;
        androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(fragment.O());
        builder.a.d = "移除「" + m.getName() + "」？";
        builder.a.f = "已指派给他/她的事会变成「未指派」。";
        // The actual removal happens in MemberDeleteListener, only after the user confirms.
        builder.b("移除", new MemberDeleteListener(m, fragment));
        builder.a.i = "取消";
        // A null listener on the cancel button just dismisses the dialog.
        builder.a.j = null;
        builder.c();
        return t2.f_2.a;
    }
}
