/*
 * Runs when a task is marked done from the today list. It completes the task in the store, cancels
 * its reminder, schedules a reminder for the chore's next pending occurrence, logs a task_done
 * event, redraws the fragment and shows a toast.
 */
package app.chore;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.widget.Toast;

import com.jalratro.app.core.ReminderScheduler;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Task;
import com.jalratro.app.util.Analytics;

/** Completes a task, cancels its reminder, records the event and refreshes the list. */
public final class TaskDoneAction extends Lambda implements Function1 {
    public final TodayFragment fragment;

    public TaskDoneAction(TodayFragment todayFragment) {
        super(1);
        this.fragment = todayFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Task task = (Task) obj;
        Store.INSTANCE.complete(task.getId());
        ReminderScheduler.INSTANCE.cancel(fragment.requireContext(), task.getId());
        // A rotating chore's next occurrence gets its reminder, as on the chores tab.
        for (Task next : Store.INSTANCE.pending()) {
            if (task.isChore() && next.isChore() && next.getTitle().equals(task.getTitle())) {
                ReminderScheduler.INSTANCE.schedule(fragment.requireContext(), next, false);
                break;
            }
        }
        // rotated is true when the task's rotation list has any entry, and via marks the
        // completion as coming from the app.
        Analytics.INSTANCE.track("task_done", MapsKt.mapOf(new Pair[]{new Pair("kind", task.getKind().name()), new Pair("chore", task.isChore()), new Pair("rotated", !task.rotationList().isEmpty()), new Pair("via", "app")}));
        fragment.refresh();
        Toast.makeText(fragment.requireContext(), task.isChore() ? "完成，已轮换给下一位" : "完成 ✓", Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
