/*
 * Stateless Kotlin function object that turns one Task into its JSON string through toJson; the
 * shared INSTANCE serves every caller.
 */
package app.chore;

import com.jalratro.app.model.Task;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TaskJsonMapper extends Lambda implements Function1 {
    public static final TaskJsonMapper INSTANCE = new TaskJsonMapper();

    public TaskJsonMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a Task throws ClassCastException.
        return ((Task) obj).toJson().toString();
    }
}
