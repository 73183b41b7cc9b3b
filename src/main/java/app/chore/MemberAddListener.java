/*
 * Positive-button handler of the add-member dialog. It reads the trimmed name and role, builds a
 * member with a random UUID id and a palette colour, and stores it. It then logs an analytics
 * event and refreshes the host fragment.
 */
package app.chore;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.util.Analytics;

import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class MemberAddListener implements DialogInterface.OnClickListener {

    public final EditText nameInput;

    public final FamilyFragment fragment;

    public final EditText roleInput;

    public MemberAddListener(EditText nameInput, FamilyFragment fragment, EditText roleInput) {
        this.nameInput = nameInput;
        this.fragment = fragment;
        this.roleInput = roleInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FamilyFragment host = fragment;
        String name = StringsKt.trim((CharSequence) nameInput.getText().toString()).toString();
        // A blank name adds nothing and tracks nothing.
        if (name.length() > 0) {
            Store store = Store.INSTANCE;
            // The colour cycles by the member count taken before adding. For example, with 5
            // members and 4 colours the new member gets index 1.
            int color = host.avatarColors[store.getMembers().size() % host.avatarColors.length];
            Member member = new Member(UUID.randomUUID().toString(), name, StringsKt.trim((CharSequence) roleInput.getText().toString()).toString(), color);
            store.addMember(member);
            // The tracked count already includes the new member.
            Analytics.INSTANCE.track("member_add", MapsKt.mapOf(new Pair<>("count", store.getMembers().size())));
            host.refresh();
        }
    }
}
