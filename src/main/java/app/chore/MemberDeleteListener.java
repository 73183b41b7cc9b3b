package app.chore;

import android.content.DialogInterface;

import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;

import kotlin.jvm.internal.Intrinsics;

public final class MemberDeleteListener implements android.content.DialogInterface.OnClickListener {

    public final Member member;

    public final FamilyFragment fragment;

    public MemberDeleteListener(Member member, FamilyFragment familyFragment) {
        this.member = member;
        fragment = familyFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Member m = this.member;
        Intrinsics.checkNotNullParameter(m, "$m");
        FamilyFragment host = fragment;
        Intrinsics.checkNotNullParameter(host, "this$0");
        // Removed by id, then the list is redrawn from Store.
        Store.INSTANCE.removeMember(m.getId());
        host.refresh();
    }
}
