/*
 * Stateless function object that stores a number as the remind-before setting in Store, cutting it
 * down to an int first.
 */
package app.chore;

import com.jalratro.app.core.Store;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RemindBeforeSetter extends Lambda implements Function1 {
    public static final RemindBeforeSetter INSTANCE = new RemindBeforeSetter();

    public RemindBeforeSetter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any Number is accepted; for example, a Long 30 and a Double 30.9 both store 30.
        Store.INSTANCE.setRemindBefore(((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}
