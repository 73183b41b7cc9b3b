/*
 * Stateless function object that stores a number as the travel setting in Store, cutting it down
 * to an int first.
 */
package app.chore;

import com.jalratro.app.core.Store;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TravelSetter extends Lambda implements Function1 {
    public static final TravelSetter INSTANCE = new TravelSetter();

    public TravelSetter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any Number is accepted; for example, a Long 45 and a Double 45.7 both store 45.
        Store.INSTANCE.setTravel(((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}
