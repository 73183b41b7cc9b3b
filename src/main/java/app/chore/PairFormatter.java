/*
 * Stateless singleton function that formats a Pair of String and number as "key=value", truncating
 * the number with intValue(); for example, ("a", 3.9) gives "a=3".
 */
package app.chore;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PairFormatter extends Lambda implements Function1 {
    public static final PairFormatter INSTANCE = new PairFormatter();

    public PairFormatter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Pair pair = (Pair) o;
        return ((String) pair.getFirst()) + "=" + ((Number) pair.getSecond()).intValue();
    }
}
