package app.chore;

import com.jalratro.app.model.Task;

/**
 * Opens the task editor with the tapped task's id as the "task_id" argument.
 */
public final class TaskIdArgLambda extends e3.j_2 implements d3.l_2 {
    public final TodayFragment owner;

    public TaskIdArgLambda(TodayFragment owner) {
        super(1);
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object o) {
        Task t = (Task) o;
        e3.i_2.e(t, "t");
        int i = TodayFragment.DEFAULT_INDEX;
        owner.openEditor(new t2.b_2[]{new t2.b_2("task_id", t.getId())});
        return t2.f_2.a;
    }
}
