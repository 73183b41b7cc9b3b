/*
 * Binds the family member list to card rows in a RecyclerView. Each row shows the member's initial
 * on a tinted avatar, the name, the role and the load share, and wires a delete button. The
 * members and bars lists are read at bind time and matched by member id, while the row count
 * follows members alone. Row views come from the item_member layout, and every required child is
 * looked up once when a holder is created.
 */
package app.chore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.jalratro.app.R;
import com.jalratro.app.core.Fairness;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.databinding.ItemMemberBinding;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The family roster with each member's load share. The delete button is hidden
 * while only one member remains.
 */
public final class MemberAdapter extends RecyclerView.Adapter {
    public final Function1<Member, Unit> onMemberSelected;
    public List<Fairness.Bar> bars;
    public List<Member> members;

    /**
     * Both lists start as the same empty list, so the adapter reports zero rows until they are
     * replaced.
     */
    public MemberAdapter(RemoveMemberAction action) {
        this.onMemberSelected = action;
        List empty = CollectionsKt.emptyList();
        this.members = empty;
        this.bars = empty;
    }

    @Override
    public final int getItemCount() {
        return this.members.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        Member member = this.members.get(position);
        ItemMemberBinding itemMemberBinding = memberViewHolder.binding;
        itemMemberBinding.tvAvatar.setText(member.initial());
        itemMemberBinding.tvAvatar.getBackground().setTint(member.getColor());
        itemMemberBinding.tvName.setText(member.getName());
        // A blank role, such as one made only of spaces, shows the default family-member label
        // instead.
        itemMemberBinding.tvRole.setText(StringsKt.isBlank(member.getRole()) ? "家庭成员" : member.getRole());
        Fairness.Bar bar = null;
        // Linear search for the bar whose member id equals this member's. The first match wins,
        // and areEqual also treats two null ids as equal.
        Iterator<Fairness.Bar> it = this.bars.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Fairness.Bar next = it.next();
            if (Intrinsics.areEqual(next.getMemberId(), member.getId())) {
                bar = next;
                break;
            }
        }
        Fairness.Bar memberBar = bar;
        // The ratio is scaled and truncated, not rounded: 0.456 gives 45.6, cast to 45, shown as
        // 负荷 45%. A member with no bar gets empty text, so a recycled row does not keep an old
        // value.
        itemMemberBinding.tvLoad.setText(memberBar == null ? "" : "负荷 " + ((int)(memberBar.getRatio() * 100)) + '%');
        // A new listener is set on each bind, so a recycled row's button refers to the member now
        // shown.
        itemMemberBinding.btnDel.setOnClickListener(new ConfirmClickListener(this, 2, member));
        // INVISIBLE keeps the space reserved; the count is read from the store, not from this
        // adapter's list, so rows are not rebound when it changes.
        itemMemberBinding.btnDel.setVisibility(Store.INSTANCE.getMembers().size() <= 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
        // missingId tracks the child being looked up, so the exception names the first one absent
        // from the layout.
        int missingId = R.id.btnDel;
        ImageButton btnDel = (ImageButton) ViewBindings.findChildViewById(view, R.id.btnDel);
        if (btnDel != null) {
            missingId = R.id.tvAvatar;
            TextView tvAvatar = (TextView) ViewBindings.findChildViewById(view, R.id.tvAvatar);
            if (tvAvatar != null) {
                missingId = R.id.tvLoad;
                TextView tvLoad = (TextView) ViewBindings.findChildViewById(view, R.id.tvLoad);
                if (tvLoad != null) {
                    missingId = R.id.tvName;
                    TextView tvName = (TextView) ViewBindings.findChildViewById(view, R.id.tvName);
                    if (tvName != null) {
                        missingId = R.id.tvRole;
                        TextView tvRole = (TextView) ViewBindings.findChildViewById(view, R.id.tvRole);
                        if (tvRole != null) {
                            // Reached only when all five children exist, and the layout root must
                            // be a card view for this cast.
                            return new MemberViewHolder(new ItemMemberBinding((MaterialCardView) view, btnDel, tvAvatar, tvLoad, tvName, tvRole));
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static final class MemberViewHolder extends RecyclerView.ViewHolder {
        public final ItemMemberBinding binding;

        public MemberViewHolder(ItemMemberBinding binding) {
            super(binding.root);
            this.binding = binding;
        }
    }
}
