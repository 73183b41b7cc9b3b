package app.chore;

import android.widget.Toast;

import com.jalratro.app.core.ReminderScheduler;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Task;
import com.jalratro.app.util.Analytics;

/** Completes a task, cancels its reminder, records the event and refreshes the list. */
public final class TaskDoneAction extends e3.j_2 implements d3.l_2 {
    public final TodayFragment fragment;

    public TaskDoneAction(TodayFragment todayFragment) {
        super(1);
        this.fragment = todayFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Task task = (Task) obj;
        e3.i_2.e(task, "t");
        int defaultIndex = TodayFragment.DEFAULT_INDEX;
        TodayFragment todayFragment = fragment;
        todayFragment.getClass();
        // The task is completed in the store before its reminder is cancelled, so the reminder is
        // gone once the task is no longer pending.
        Store.INSTANCE.complete(task.getId());
        ReminderScheduler.INSTANCE.cancel(todayFragment.O(), task.getId());
        // "rotated" is true when the task has any rotation list, whatever its kind.
        Analytics.INSTANCE.track("task_done", u2.d.l0(new t2.b_2[]{new t2.b_2("kind", task.getKind().name()), new t2.b_2("chore", task.isChore()), new t2.b_2("rotated", !task.rotationList().isEmpty()), new t2.b_2("via", "app")}));
        // Refreshing after the store change moves the task from its pending group into the
        // done-today group.
        todayFragment.refresh();
        Toast.makeText(todayFragment.O(), task.isChore() ? "完成，已轮换给下一位" : "完成 ✓", 0).show();
        return t2.f_2.a;
    }
}
