package app.chore;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.util.Analytics;

import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MemberAddListener implements android.content.DialogInterface.OnClickListener {

    public final EditText nameInput;

    public final FamilyFragment fragment;

    public final EditText roleInput;

    public MemberAddListener(EditText editText, FamilyFragment fragment, EditText editText2) {
        nameInput = editText;
        this.fragment = fragment;
        roleInput = editText2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditText etName = nameInput;
        Intrinsics.checkNotNullParameter(etName, "$etName");
        FamilyFragment host = fragment;
        Intrinsics.checkNotNullParameter(host, "this$0");
        EditText etRole = roleInput;
        Intrinsics.checkNotNullParameter(etRole, "$etRole");
        String name = StringsKt.trim((CharSequence) etName.getText().toString()).toString();
        boolean empty = false;
        // Names that are blank after trimming add nothing; the role may be empty.
        if (name.length() == 0) {
            empty = true;
        }
        if (!empty) {
            Store store = Store.INSTANCE;
            // Colours cycle by member count: with 5 colours, the sixth member (count 5) gets index
            // 0 again.
            int color = host.avatarColors[store.getMembers().size() % host.avatarColors.length];
            Member member = new Member(UUID.randomUUID().toString(), name, StringsKt.trim((CharSequence) etRole.getText().toString()).toString(), color);
            store.addMember(member);
            // The count is read after adding, so it includes the new member.
            Analytics.INSTANCE.track("member_add", MapsKt.mapOf(new Pair<>("count", Integer.valueOf(store.getMembers().size()))));
            host.refresh();
        }
    }
}
