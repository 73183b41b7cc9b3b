/*
 * Callback that opens the confirm screen for a given task, passing only its id under the task_id
 * extra rather than the task object.
 */
package app.chore;

import android.content.Intent;

import com.jalratro.app.model.Task;
import com.jalratro.app.ui.ConfirmActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class OpenConfirmLambda extends Lambda implements Function1 {
    public final ChoreFragment owner;

    public OpenConfirmLambda(ChoreFragment choreFragment) {
        super(1);
        this.owner = choreFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Task task = (Task) obj;
        // requireContext throws if the fragment is not attached, so this must run while it is.
        Intent intent = new Intent(this.owner.requireContext(), ConfirmActivity.class);
        intent.putExtra("task_id", task.getId());
        this.owner.startActivity(intent);
        // Returns Unit because a Kotlin Function1 must return a value.
        return Unit.INSTANCE;
    }
}
