/*
 * RecyclerView adapter for one flat list that mixes section headers and task cards. Callers fill
 * the public items list with HeaderRow and TaskRow values. getItemViewType() maps headers to type
 * 0 and all other rows to type 1, onCreateViewHolder() inflates the matching layout, and
 * onBindViewHolder() fills it. For a task it builds a meta line (time, leave hint, place,
 * assignee) and a tags line, picks the bar color, and attaches new click listeners to the card and
 * the done button. This class never calls a notify method, so code that edits items must do so
 * itself.
 */
package app.chore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.core.TimeFmt;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskStatus;

import java.util.ArrayList;

import com.jalratro.app.databinding.ItemHeaderBinding;
import com.jalratro.app.databinding.ItemTaskBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor sets both callbacks; the click listeners built in onBindViewHolder() receive
     * this adapter.
     */
    public final Function1<Task, Unit> onDoneClick;
    public final Function1<Task, Unit> onItemClick;
    /**
     * Holds only HeaderRow and TaskRow objects; onBindViewHolder() and getItemViewType() cast to ListRow and fail on anything
     * else.
     */
    public final ArrayList items = new ArrayList();

    /**
     * The two row kinds stored in items. Each subclass defines equality and hashCode on its single
     * field, so two rows with equal contents compare equal.
     */
    public abstract static class ListRow {

        public static final class HeaderRow extends ListRow {
            public final String text;

            public HeaderRow(String text) {
                super();
                this.text = text;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof HeaderRow)) {
                    return false;
                }
                HeaderRow headerRow = (HeaderRow) obj;
                // areEqual accepts null, but hashCode() calls text.hashCode(), so text must not be
                // null if rows are hashed.
                if (!Intrinsics.areEqual(this.text, headerRow.text)) {
                    return false;
                }
                return true;
            }

            @Override
            public final int hashCode() {
                return this.text.hashCode();
            }

            @Override
            public final String toString() {
                return "Header(text=" + this.text + ")";
            }
        }

        public static final class TaskRow extends ListRow {
            public final Task task;

            public TaskRow(Task task) {
                super();
                this.task = task;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof TaskRow)) {
                    return false;
                }
                TaskRow taskRow = (TaskRow) obj;
                // Row equality defers entirely to Task.equals, so two rows match only when their
                // tasks do.
                if (!Intrinsics.areEqual(this.task, taskRow.task)) {
                    return false;
                }
                return true;
            }

            @Override
            public final int hashCode() {
                return this.task.hashCode();
            }

            @Override
            public final String toString() {
                return "Item(task=" + this.task + ")";
            }
        }

    }

    /**
     * Holds the header binding, whose tvHeader is the same TextView as its root.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final ItemHeaderBinding binding;

        public HeaderViewHolder(ItemHeaderBinding itemHeaderBinding) {
            super(itemHeaderBinding.rootView);
            this.binding = itemHeaderBinding;
        }
    }

    /**
     * An inner, non-static class, so each holder also keeps a reference to its enclosing adapter.
     */
    public final class TaskViewHolder extends RecyclerView.ViewHolder {
        public final ItemTaskBinding binding;

        public TaskViewHolder(ItemTaskBinding itemTaskBinding) {
            // The task layout's root must be a MaterialCardView; otherwise this cast throws.
            super((MaterialCardView) itemTaskBinding.rootView);
            this.binding = itemTaskBinding;
        }
    }

    /**
     * Unchecked casts narrow the wildcard types to Function1<Task, Unit>; no type check happens at
     * runtime.
     */
    public TaskAdapter(Function1<? super Task, Unit> onItemClick, Function1<? super Task, Unit> onDoneClick) {
        this.onItemClick = (Function1<Task, Unit>) onItemClick;
        this.onDoneClick = (Function1<Task, Unit>) onDoneClick;
    }

    @Override
    public final int getItemCount() {
        // Headers and tasks are counted together, so an adapter position indexes items directly.
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Any non-header row maps to type 1, so onCreateViewHolder() builds a task holder for it.
        return this.items.get(position) instanceof ListRow.HeaderRow ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListRow listRow = (ListRow) this.items.get(position);
        // This holder is a HeaderViewHolder because getItemViewType() returned 0 for the same
        // position.
        if (listRow instanceof ListRow.HeaderRow) {
            ((HeaderViewHolder) holder).binding.tvHeader.setText(((ListRow.HeaderRow) listRow).text);
            return;
        }
        // Type 1 was chosen for this row, so the holder is a TaskViewHolder.
        if (listRow instanceof ListRow.TaskRow) {
            TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
            Task task = ((ListRow.TaskRow) listRow).task;
            ItemTaskBinding binding = taskViewHolder.binding;
            // The card's context is used for all the color lookups below.
            Context context = ((MaterialCardView) binding.rootView).getContext();
            // Holders are recycled, so both branches set the strike-through bit explicitly; if
            // only the done branch touched it, a reused view could stay struck through.
            if (task.getStatus() == TaskStatus.DONE) {
                // Done tasks are struck through.
                binding.tvTitle.setPaintFlags(binding.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clears only the strike-through bit and keeps the other paint flags.
                binding.tvTitle.setPaintFlags(binding.tvTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            binding.tvTitle.setText(task.getTitle());
            StringBuilder meta = new StringBuilder();
            // A dueAt of 0 or less means no time is set; positive values are epoch milliseconds,
            // matching the currentTimeMillis() check below.
            if (task.getDueAt() > 0) {
                meta.append(TimeFmt.INSTANCE.whenText(task.getDueAt()));
                // leaveText() also takes the travel minutes; an empty result adds nothing, and any
                // other result is appended inside full-width parentheses.
                String leaveText = TimeFmt.INSTANCE.leaveText(task.getDueAt(), task.getTravelMin());
                if (leaveText.length() > 0) {
                    meta.append("（" + leaveText + "）");
                }
            } else {
                meta.append("未定时间");
            }
            // The place and the assignee are each preceded by a middle-dot separator, so the meta
            // line reads time · place · person.
            if (task.getPlace().length() > 0) {
                meta.append(" · " + task.getPlace());
            }
            Store store = Store.INSTANCE;
            Member assignee = store.memberById(task.getAssigneeId());
            String assigneeName = assignee != null ? assignee.getName() : null;
            // A missing member and a blank name both fall back to the unassigned label, which
            // carries its own separator. A real name gets the separator appended first, so a
            // member named X gives "… · X".
            if (assigneeName == null || StringsKt.isBlank(assigneeName)) {
                assigneeName = " · 未指派";
            } else {
                meta.append(" · ");
            }
            meta.append(assigneeName);
            binding.tvMeta.setText(meta.toString());
            StringBuilder tags = new StringBuilder();
            // Demo tasks start the tags with a no-reminder notice; the kind label always follows.
            if (task.getDemo()) {
                tags.append("示例·不会提醒 · ");
            }
            tags.append(task.getKind().getLabel());
            if (task.getBring().length() > 0) {
                tags.append(" · 带" + task.getBring());
            }
            // A non-empty recur string marks the task as rotating. Rotation ids that match no
            // member, or a member with a null name, are dropped; for example, ids [a, gone, b]
            // with names A and B give "（A→B）".
            if (task.getRecur().length() > 0) {
                tags.append(" · 轮换");
                Iterable<String> rotationList = task.rotationList();
                ArrayList names = new ArrayList();
                for (String memberId : rotationList) {
                    Member rotationMember = store.memberById(memberId);
                    String name = null;
                    if (rotationMember != null) {
                        name = rotationMember.getName();
                    }
                    if (name != null) {
                        names.add(name);
                    }
                }
                // If no rotation names resolve, only the rotation tag is shown, without
                // parentheses.
                if (!names.isEmpty()) {
                    tags.append("（" + String.join("→", names) + "）");
                }
            }
            // The load, unconfirmed and source tags are appended in this fixed order. NOTIFY and
            // SHARE are compared against one source value, so at most one source tag appears.
            tags.append(" · 负荷" + task.getLoad());
            if (!task.getConfirmed()) {
                tags.append(" · 待确认");
            }
            if (task.getSource() == Source.NOTIFY) {
                tags.append(" · 自动记录");
            }
            if (task.getSource() == Source.SHARE) {
                tags.append(" · 转发");
            }
            binding.tvTags.setText(tags.toString());
            TaskStatus status = task.getStatus();
            TaskStatus taskStatus = TaskStatus.TODO;
            long time;
            boolean overdue = status == taskStatus && 1 <= (time = task.getDueAt()) && time < System.currentTimeMillis();
            int barColor;
            // Bar color is chosen in order of precedence: overdue, then done, then unconfirmed,
            // then the task kind; kinds not listed get a fixed hex color.
            if (overdue) {
                barColor = ContextCompat.getColor(context, R.color.danger);
            } else if (task.getStatus() == TaskStatus.DONE) {
                barColor = ContextCompat.getColor(context, R.color.ok);
            } else if (!task.getConfirmed()) {
                barColor = ContextCompat.getColor(context, R.color.accent);
            } else {
                switch (task.getKind()) {
                    case HOUSEHOLD: {
                        barColor = ContextCompat.getColor(context, R.color.ok);
                        break;
                    }
                    case MEDICAL: {
                        barColor = ContextCompat.getColor(context, R.color.danger);
                        break;
                    }
                    case SCHOOL: {
                        barColor = ContextCompat.getColor(context, R.color.primary_dark);
                        break;
                    }
                    case PAYMENT: {
                        barColor = ContextCompat.getColor(context, R.color.accent);
                        break;
                    }
                    case PICKUP: {
                        barColor = ContextCompat.getColor(context, R.color.primary);
                        break;
                    }
                    default:
                        barColor = Color.parseColor("#8A9A94");
                        break;
                }
            }
            binding.vBar.setBackgroundColor(barColor);
            int metaColor;
            // Only overdue tasks get the danger color on the meta text; every other task uses the
            // muted text color.
            if (overdue) {
                metaColor = ContextCompat.getColor(context, R.color.danger);
            } else {
                metaColor = ContextCompat.getColor(context, R.color.text_muted);
            }
            binding.tvMeta.setTextColor(metaColor);
            ((MaterialCardView) binding.rootView).setOnClickListener(new RowClickListener(this, 2, task));
            ImageButton imageButton = (ImageButton) binding.btnDone;
            // Like the card listener above, this listener is created anew on every bind, so it
            // captures this row's task even though holders are recycled; the mode values 2 and 3
            // are passed through as given.
            imageButton.setOnClickListener(new ConfirmClickListener(this, 3, task));
            imageButton.setEnabled(task.getStatus() == taskStatus);
            imageButton.setAlpha(task.getStatus() == taskStatus ? 1.0f : 0.3f);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The header layout's root is itself the header TextView, so the binding uses that one
        // view for both of its fields.
        if (viewType == 0) {
            View header = inflater.inflate(R.layout.item_header, parent, false);
            if (header != null) {
                TextView headerText = (TextView) header;
                return new HeaderViewHolder(new ItemHeaderBinding(headerText, headerText));
            }
            throw new NullPointerException("rootView");
        }
        View view = inflater.inflate(R.layout.item_task, parent, false);
        // missingId always holds the id currently being looked up, so the exception below names
        // the first required child that is absent.
        int missingId = R.id.btnDone;
        ImageButton btnDone = (ImageButton) ViewBindings.findChildViewById(view, R.id.btnDone);
        if (btnDone != null) {
            missingId = R.id.tvMeta;
            TextView tvMeta = (TextView) ViewBindings.findChildViewById(view, R.id.tvMeta);
            if (tvMeta != null) {
                missingId = R.id.tvTags;
                TextView tvTags = (TextView) ViewBindings.findChildViewById(view, R.id.tvTags);
                if (tvTags != null) {
                    missingId = R.id.tvTitle;
                    TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
                    if (tvTitle != null) {
                        missingId = R.id.vBar;
                        View vBar = ViewBindings.findChildViewById(view, R.id.vBar);
                        if (vBar != null) {
                            // All five children were found, so the holder is built with the root
                            // cast to MaterialCardView.
                            return new TaskViewHolder(new ItemTaskBinding((MaterialCardView) view, btnDone, tvMeta, tvTags, tvTitle, vBar));
                        }
                    }
                }
            }
        }
        // getResourceName() puts the package-qualified entry name of the missing id into the error
        // message.
        String concat = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(concat);
    }
}
