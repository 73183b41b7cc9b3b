/*
 * Confirms deletion of one member: removes it from the shared Store by its id, then refreshes the
 * fragment so the list drops it.
 */
package app.chore;

import android.content.DialogInterface;

import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;

public final class MemberDeleteListener implements DialogInterface.OnClickListener {

    public final Member member;

    public final FamilyFragment fragment;

    public MemberDeleteListener(Member member, FamilyFragment familyFragment) {
        this.member = member;
        fragment = familyFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Store.INSTANCE.removeMember(member.getId());
        fragment.refresh();
    }
}
