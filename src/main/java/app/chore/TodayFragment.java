/*
 * Shows the today screen: pending tasks grouped under headers with counts, a date line, a subtitle
 * with the pending count, and a hint card while notification listening is off. onCreateView builds
 * the binding, and onViewCreated creates the task adapter and wires the input chips. refresh
 * rebuilds every row from the store on each resume, and TaskDoneAction calls it after completing a
 * task. The binding is cleared in onDestroyView, so refresh does nothing until the next
 * onCreateView.
 */
package app.chore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskStatus;
import com.jalratro.app.ui.ConfirmActivity;
import com.jalratro.app.databinding.FragmentTodayBinding;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

public final class TodayFragment extends Fragment implements Refreshable {
    public FragmentTodayBinding binding;
    public TaskAdapter taskAdapter;
    /**
     * Both launchers are registered in field initializers, which run during construction; the
     * activity result API requires registration before the fragment is created.
     */
    public final ActivityResultLauncher<Intent> noticeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new TodayResultHandler(this));

    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ResultHandler(2, this));

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up store changes made while the page was hidden.
        refresh();
    }

    @Override
    public final void refresh() {
        // These guards let refresh be called at any time. binding is null once the view is
        // destroyed, and getActivity is null while the fragment is detached.
        if (this.binding == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Three local-midnight boundaries in epoch milliseconds, computed in the device's default
        // time zone, split confirmed tasks into days.
        long todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long tomorrowStart = LocalDate.now().plusDays(1L).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long dayAfterTomorrowStart = LocalDate.now().plusDays(2L).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Sections are built in a fixed order: unconfirmed, overdue, today, tomorrow, later,
        // undated, then done today. An empty section adds neither a header nor rows.
        List pending = Store.INSTANCE.pending();
        ArrayList rows = new ArrayList();
        ArrayList unconfirmed = new ArrayList();
        // Unconfirmed tasks appear only in this section, because every later pending section
        // requires confirmed.
        for (Object item : pending) {
            if (!((Task) item).getConfirmed()) {
                unconfirmed.add(item);
            }
        }
        if (!unconfirmed.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("待确认（" + unconfirmed.size() + "）"));
            Iterator it = unconfirmed.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        ArrayList overdue = new ArrayList();
        for (Object item : pending) {
            Task task = (Task) item;
            if (task.getConfirmed()) {
                long currentTimeMillis = System.currentTimeMillis();
                long dueAt = task.getDueAt();
                // A dueAt of 0 marks a task with no time set, so the lower bound of 1 keeps
                // undated tasks out of this section. Any past time, including an earlier day,
                // counts as overdue.
                if (1 <= dueAt && dueAt < currentTimeMillis) {
                    overdue.add(item);
                }
            }
        }
        if (!overdue.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("已逾期（" + overdue.size() + "）"));
            Iterator it = overdue.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        ArrayList dueToday = new ArrayList();
        for (Object item : pending) {
            Task task = (Task) item;
            if (task.getConfirmed() && task.getDueAt() >= todayStart && task.getDueAt() < tomorrowStart) {
                // Only tasks not yet due stay here. At 15:00, a confirmed task due at 09:00 today
                // is listed as overdue, and one due at 18:00 is listed under today.
                if (task.getDueAt() >= System.currentTimeMillis()) {
                    dueToday.add(item);
                }
            }
        }
        if (!dueToday.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("今天（" + dueToday.size() + "）"));
            Iterator it = dueToday.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        ArrayList dueTomorrow = new ArrayList();
        for (Object item : pending) {
            Task task = (Task) item;
            if (task.getConfirmed() && task.getDueAt() >= tomorrowStart && task.getDueAt() < dayAfterTomorrowStart) {
                dueTomorrow.add(item);
            }
        }
        if (!dueTomorrow.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("明天（" + dueTomorrow.size() + "）"));
            Iterator it = dueTomorrow.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        ArrayList later = new ArrayList();
        for (Object item : pending) {
            Task task = (Task) item;
            // There is no upper bound: everything from the start of the day after tomorrow onward
            // lands here.
            if (task.getConfirmed() && task.getDueAt() >= dayAfterTomorrowStart) {
                later.add(item);
            }
        }
        if (!later.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("之后（" + later.size() + "）"));
            Iterator it = later.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        ArrayList undated = new ArrayList();
        for (Object item : pending) {
            Task task = (Task) item;
            // Confirmed tasks with dueAt of 0 go here; unconfirmed ones with no time already
            // appear under the pending-confirmation header.
            if (task.getConfirmed() && task.getDueAt() == 0) {
                undated.add(item);
            }
        }
        if (!undated.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("没定时间的（" + undated.size() + "）"));
            Iterator it = undated.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        ArrayList doneToday = new ArrayList();
        // Done tasks come from all tasks rather than pending, and only those finished since local
        // midnight today are shown.
        for (Object item : Store.INSTANCE.getTasks()) {
            Task task = (Task) item;
            if (task.getStatus() == TaskStatus.DONE && task.getDoneAt() >= todayStart) {
                doneToday.add(item);
            }
        }
        if (!doneToday.isEmpty()) {
            rows.add(new TaskAdapter.ListRow.HeaderRow("今天已完成（" + doneToday.size() + "）"));
            Iterator it = doneToday.iterator();
            while (it.hasNext()) {
                rows.add(new TaskAdapter.ListRow.TaskRow((Task) it.next()));
            }
        }
        // The adapter's list is replaced in place and the whole list is redrawn, since rows may
        // change in any section.
        this.taskAdapter.items.clear();
        this.taskAdapter.items.addAll(rows);
        this.taskAdapter.notifyDataSetChanged();
        // Only one of the empty view and the list is shown.
        binding.llEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        binding.rvTasks.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        LocalDate localDate = LocalDate.now();
        final String[] weekdays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the seven
        // names. On a Sunday, value 7 picks index 6, 周日.
        binding.tvDate.setText(localDate.getMonthValue() + "月" + localDate.getDayOfMonth() + "日 " + weekdays[localDate.getDayOfWeek().getValue() - 1]);
        // The subtitle counts all pending tasks, unconfirmed ones included, rather than the rows
        // shown.
        binding.tvSubtitle.setText(pending.isEmpty() ? "一家之计，先记下来" : "还有 " + pending.size() + " 件事记着");
        // The hint card shows only while notification listening is off in the store.
        binding.cardHint.setVisibility(Store.INSTANCE.nlsEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before the refresh call at the end, which writes into its items.
        // binding was already set by onCreateView, which runs first.
        this.taskAdapter = new TaskAdapter(new TaskIdArgLambda(this), new TaskDoneAction(this));
        binding.rvTasks.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        binding.rvTasks.setAdapter(this.taskAdapter);
        // Each of the two listener classes serves several chips, told apart by the kind number
        // passed with the fragment.
        binding.chipVoice.setOnClickListener(new HomeClickListener(this, 0));
        binding.chipShot.setOnClickListener(new PhotoClickListener(this, 0));
        binding.chipPaste.setOnClickListener(new HomeClickListener(this, 1));
        binding.chipManual.setOnClickListener(new PhotoClickListener(this, 1));
        binding.btnHint.setOnClickListener(new HomeClickListener(this, 2));
        refresh();
    }

    /** Opens the confirm screen with each pair passed as a string extra. */
    public final void startConfirmActivity(Pair<String, String>... extras) {
        Intent intent = new Intent(requireContext(), ConfirmActivity.class);
        // Extras are added in argument order, and a key given twice keeps the later value because
        // putExtra replaces an existing key.
        for (Pair<String, String> extra : extras) {
            intent.putExtra(extra.getFirst(), extra.getSecond());
        }
        startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_today, group, false);
        // missingId tracks the view being looked up, so the exception names the first missing one.
        // tvEmptyTip and tvHint must be present but are not kept in the binding.
        int missingId = R.id.btnHint;
        TextView btnHint = (TextView) ViewBindings.findChildViewById(view, R.id.btnHint);
        if (btnHint != null) {
            missingId = R.id.cardHint;
            MaterialCardView cardHint = (MaterialCardView) ViewBindings.findChildViewById(view, R.id.cardHint);
            if (cardHint != null) {
                missingId = R.id.chipManual;
                TextView chipManual = (TextView) ViewBindings.findChildViewById(view, R.id.chipManual);
                if (chipManual != null) {
                    missingId = R.id.chipPaste;
                    TextView chipPaste = (TextView) ViewBindings.findChildViewById(view, R.id.chipPaste);
                    if (chipPaste != null) {
                        missingId = R.id.chipShot;
                        TextView chipShot = (TextView) ViewBindings.findChildViewById(view, R.id.chipShot);
                        if (chipShot != null) {
                            missingId = R.id.chipVoice;
                            TextView chipVoice = (TextView) ViewBindings.findChildViewById(view, R.id.chipVoice);
                            if (chipVoice != null) {
                                missingId = R.id.llEmpty;
                                LinearLayout llEmpty = (LinearLayout) ViewBindings.findChildViewById(view, R.id.llEmpty);
                                if (llEmpty != null) {
                                    missingId = R.id.rvTasks;
                                    RecyclerView rvTasks = (RecyclerView) ViewBindings.findChildViewById(view, R.id.rvTasks);
                                    if (rvTasks != null) {
                                        missingId = R.id.tvDate;
                                        TextView tvDate = (TextView) ViewBindings.findChildViewById(view, R.id.tvDate);
                                        if (tvDate != null) {
                                            missingId = R.id.tvEmptyTip;
                                            if (ViewBindings.findChildViewById(view, R.id.tvEmptyTip) != null) {
                                                missingId = R.id.tvHint;
                                                if (ViewBindings.findChildViewById(view, R.id.tvHint) != null) {
                                                    missingId = R.id.tvSubtitle;
                                                    TextView tvSubtitle = (TextView) ViewBindings.findChildViewById(view, R.id.tvSubtitle);
                                                    if (tvSubtitle != null) {
                                                        // The layout root must be a LinearLayout, or this
                                                        // cast fails.
                                                        LinearLayout root = (LinearLayout) view;
                                                        this.binding = new FragmentTodayBinding(root, btnHint, cardHint,
                                                                chipManual, chipPaste, chipShot, chipVoice, llEmpty, rvTasks, tvDate, tvSubtitle);
                                                        return root;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed views and makes later refresh calls return
        // early.
        this.binding = null;
    }
}
