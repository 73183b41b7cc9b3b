package app.chore;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.core.TimeFmt;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskStatus;

import java.util.ArrayList;

import databinding.FragmentChoreBinding;
import databinding.ItemHeaderBinding;

/**
 * RecyclerView adapter showing a flat list of section headers and task cards; view type 0 is a
 * header and 1 is a task.
 */
public final class TaskAdapter extends RecyclerView.d<RecyclerView.a0_2> {
    public final d3.l_2<Task, t2.f_2> onDoneClick;
    public final d3.l_2<Task, t2.f_2> onItemClick;
    /**
     * Holds only HeaderRow and TaskRow objects; d() and c() cast to ListRow and fail on anything
     * else.
     */
    public final ArrayList items = new ArrayList();

    /**
     * Row types kept in items; value equality lets identical rows compare equal.
     */
    public abstract static class ListRow {

        public static final class HeaderRow extends ListRow {
            public final String text;

            public HeaderRow(String str) {
                super();
                e3.i_2.e(str, "text");
                this.text = str;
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
                if (!e3.i_2.a(this.text, headerRow.text)) {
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
                e3.i_2.e(task, "task");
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
                if (!e3.i_2.a(this.task, taskRow.task)) {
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

    public static final class HeaderViewHolder extends RecyclerView.a0_2 {
        public final ItemHeaderBinding binding;

        public HeaderViewHolder(ItemHeaderBinding itemHeaderBinding) {
            super(itemHeaderBinding.rootView);
            this.binding = itemHeaderBinding;
        }
    }

    public final class TaskViewHolder extends RecyclerView.a0_2 {
        public final FragmentChoreBinding binding;

        public TaskViewHolder(FragmentChoreBinding fragmentChoreBinding) {
            super((MaterialCardView) fragmentChoreBinding.rootView);
            this.binding = fragmentChoreBinding;
        }
    }

    public TaskAdapter(d3.l_2<? super Task, t2.f_2> onItemClick, d3.l_2<? super Task, t2.f_2> onDoneClick) {
        this.onItemClick = (d3.l_2<Task, t2.f_2>) onItemClick;
        this.onDoneClick = (d3.l_2<Task, t2.f_2>) onDoneClick;
    }

    @Override
    public final int a() {
        return this.items.size();
    }

    @Override
    public final int c(int i) {
        // Any non-header row maps to type 1, so e() builds a task holder for it.
        return this.items.get(i) instanceof ListRow.HeaderRow ? 0 : 1;
    }

    @Override
    public final void d(RecyclerView.a0_2 holder, int i) {
        ListRow listRow = (ListRow) this.items.get(i);
        if (listRow instanceof ListRow.HeaderRow) {
            ((HeaderViewHolder) holder).binding.tvHeader.setText(((ListRow.HeaderRow) listRow).text);
            return;
        }
        if (listRow instanceof ListRow.TaskRow) {
            TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
            Task task = ((ListRow.TaskRow) listRow).task;
            e3.i_2.e(task, "t");
            FragmentChoreBinding binding = taskViewHolder.binding;
            Context context = ((MaterialCardView) binding.rootView).getContext();
            if (task.getStatus() == TaskStatus.DONE) {
                // 16 is the strike-through paint flag, set for done tasks.
                binding.tvTitle.setPaintFlags(binding.tvTitle.getPaintFlags() | 16);
            } else {
                // -17 clears only the strike-through bit and keeps the other paint flags.
                binding.tvTitle.setPaintFlags(binding.tvTitle.getPaintFlags() & -17);
            }
            binding.tvTitle.setText(task.getTitle());
            StringBuilder sb = new StringBuilder();
            // A due time of 0 or less means no time was set.
            if (task.getDueAt() > 0) {
                sb.append(TimeFmt.INSTANCE.whenText(task.getDueAt()));
                String leaveText = TimeFmt.INSTANCE.leaveText(task.getDueAt(), task.getTravelMin());
                if (leaveText.length() > 0) {
                    sb.append("（" + leaveText + "）");
                }
            } else {
                sb.append("未定时间");
            }
            if (task.getPlace().length() > 0) {
                sb.append(" · " + task.getPlace());
            }
            Store store = Store.INSTANCE;
            Member memberById = store.memberById(task.getAssigneeId());
            String str = memberById != null ? memberById.getName() : null;
            // A missing or blank assignee name shows "unassigned"; the separator is already inside
            // that text, so none is appended first.
            if (str == null || j3.l_2.H(str)) {
                str = " · 未指派";
            } else {
                sb.append(" · ");
            }
            sb.append(str);
            binding.tvMeta.setText(sb.toString());
            StringBuilder sb2 = new StringBuilder();
            if (task.getDemo()) {
                sb2.append("示例·不会提醒 · ");
            }
            sb2.append(task.getKind().getLabel());
            if (task.getBring().length() > 0) {
                sb2.append(" · 带" + task.getBring());
            }
            if (task.getRecur().length() > 0) {
                sb2.append(" · 轮换");
                Iterable<String> rotationList = task.rotationList();
                ArrayList names = new ArrayList();
                // Rotation ids with no matching member are skipped instead of shown as blanks.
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
                // The bracket is omitted when no rotation member resolves, leaving just the
                // rotation tag.
                if (!names.isEmpty()) {
                    sb2.append("（" + u2.i_2.o0(names, "→", null, null, null, 62) + "）");
                }
            }
            sb2.append(" · 负荷" + task.getLoad());
            if (!task.getConfirmed()) {
                sb2.append(" · 待确认");
            }
            if (task.getSource() == Source.NOTIFY) {
                sb2.append(" · 自动记录");
            }
            if (task.getSource() == Source.SHARE) {
                sb2.append(" · 转发");
            }
            binding.tvTags.setText(sb2.toString());
            TaskStatus status = task.getStatus();
            TaskStatus taskStatus = TaskStatus.TODO;
            long time;
            boolean overdue = status == taskStatus && 1 <= (time = task.getDueAt()) && time < System.currentTimeMillis();
            int barColor;
            // Bar colour priority: overdue, then done, then unconfirmed, then a colour by task
            // kind.
            if (overdue) {
                Object obj = b0.a_2.a;
                barColor = b0.a_2.c_2.a(context, R.color.danger);
            } else if (task.getStatus() == TaskStatus.DONE) {
                Object obj = b0.a_2.a;
                barColor = b0.a_2.c_2.a(context, R.color.ok);
            } else if (!task.getConfirmed()) {
                Object obj = b0.a_2.a;
                barColor = b0.a_2.c_2.a(context, R.color.accent);
            } else {
                e3.i_2.d(context, "ctx");
                switch (task.getKind()) {
                    case HOUSEHOLD: {
                        Object obj = b0.a_2.a;
                        barColor = b0.a_2.c_2.a(context, R.color.ok);
                        break;
                    }
                    case MEDICAL: {
                        Object obj = b0.a_2.a;
                        barColor = b0.a_2.c_2.a(context, R.color.danger);
                        break;
                    }
                    case SCHOOL: {
                        Object obj = b0.a_2.a;
                        barColor = b0.a_2.c_2.a(context, R.color.primary_dark);
                        break;
                    }
                    case PAYMENT: {
                        Object obj = b0.a_2.a;
                        barColor = b0.a_2.c_2.a(context, R.color.accent);
                        break;
                    }
                    case PICKUP: {
                        Object obj = b0.a_2.a;
                        barColor = b0.a_2.c_2.a(context, R.color.primary);
                        break;
                    }
                    // Kinds not listed above fall back to a fixed grey.
                    default:
                        barColor = Color.parseColor("#8A9A94");
                        break;
                }
            }
            binding.vBar.setBackgroundColor(barColor);
            int metaColor;
            if (overdue) {
                Object obj = b0.a_2.a;
                metaColor = b0.a_2.c_2.a(context, R.color.danger);
            } else {
                Object obj = b0.a_2.a;
                metaColor = b0.a_2.c_2.a(context, R.color.text_muted);
            }
            binding.tvMeta.setTextColor(metaColor);
            ((MaterialCardView) binding.rootView).setOnClickListener(new RowClickListener(this, 2, task));
            ImageButton imageButton = (ImageButton) binding.btnDone;
            imageButton.setOnClickListener(new ConfirmClickListener(this, 3, task));
            imageButton.setEnabled(task.getStatus() == taskStatus);
            imageButton.setAlpha(task.getStatus() == taskStatus ? 1.0f : 0.3f);
        }
    }

    @Override
    public final RecyclerView.a0_2 e(RecyclerView recyclerView, int i) {
        e3.i_2.e(recyclerView, "parent");
        LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        if (i == 0) {
            View header = inflater.inflate(R.layout.item_header, recyclerView, false);
            if (header != null) {
                TextView headerText = (TextView) header;
                return new HeaderViewHolder(new ItemHeaderBinding(headerText, headerText));
            }
            throw new NullPointerException("rootView");
        }
        View view = inflater.inflate(R.layout.item_task, recyclerView, false);
        // missingId is advanced before each lookup so the error names the first view that was not
        // found.
        int missingId = R.id.btnDone;
        ImageButton btnDone = (ImageButton) a0.y_2.v(view, R.id.btnDone);
        if (btnDone != null) {
            missingId = R.id.tvMeta;
            TextView tvMeta = (TextView) a0.y_2.v(view, R.id.tvMeta);
            if (tvMeta != null) {
                missingId = R.id.tvTags;
                TextView tvTags = (TextView) a0.y_2.v(view, R.id.tvTags);
                if (tvTags != null) {
                    missingId = R.id.tvTitle;
                    TextView tvTitle = (TextView) a0.y_2.v(view, R.id.tvTitle);
                    if (tvTitle != null) {
                        missingId = R.id.vBar;
                        View vBar = a0.y_2.v(view, R.id.vBar);
                        if (vBar != null) {
                            return new TaskViewHolder(new FragmentChoreBinding((MaterialCardView) view, btnDone, tvMeta, tvTags, tvTitle, vBar));
                        }
                    }
                }
            }
        }
        String concat = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(concat);
    }
}
