/*
 * Function object that opens the fragment's confirm screen for a given Task, passing the task's id
 * as a Pair under the key "task_id"; it returns Unit.
 */
package app.chore;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.jalratro.app.model.Task;

public final class TaskIdArgLambda extends Lambda implements Function1 {
    public final TodayFragment owner;

    public TaskIdArgLambda(TodayFragment owner) {
        super(1);
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object o) {
        Task t = (Task) o;
        owner.startConfirmActivity(new Pair<>("task_id", t.getId()));
        return Unit.INSTANCE;
    }
}
