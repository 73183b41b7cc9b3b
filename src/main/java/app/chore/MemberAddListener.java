package app.chore;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.util.Analytics;

import checks.NullChecks;
import lang.KeyValue;
import support.ViewUtils;
import text.StringUtils;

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
        int i2 = FamilyFragment.DEFAULT_MODE;
        EditText etName = nameInput;
        NullChecks.checkParameter(etName, "$etName");
        FamilyFragment host = fragment;
        NullChecks.checkParameter(host, "this$0");
        EditText etRole = roleInput;
        NullChecks.checkParameter(etRole, "$etRole");
        String name = StringUtils.trim(etName.getText().toString()).toString();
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
            Member member = new Member(null, name, StringUtils.trim(etRole.getText().toString()).toString(), color, 1, null);
            store.addMember(member);
            // The count is read after adding, so it includes the new member.
            Analytics.INSTANCE.track("member_add", ViewUtils.mapOf(new KeyValue<>("count", Integer.valueOf(store.getMembers().size()))));
            host.refresh();
        }
    }
}
