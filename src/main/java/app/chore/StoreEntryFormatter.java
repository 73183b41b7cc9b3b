/*
 * Formats a (source, count) Pair as a display line: the source's name from Store.knownName(), the
 * count with a unit word, and a "not monitored" suffix when the source is absent from
 * enabledNames.
 */
package app.chore;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.jalratro.app.core.Store;

import java.util.Set;

public final class StoreEntryFormatter extends Lambda implements Function1 {
    public final Set<String> enabledNames;

    public StoreEntryFormatter(Set<String> enabledNames) {
        super(1);
        this.enabledNames = enabledNames;
    }

    @Override
    public final Object invoke(Object o) {
        Pair pair = (Pair) o;
        String source = (String) pair.getFirst();
        int count = ((Number) pair.getSecond()).intValue();
        // Membership is tested on the raw source key, not on the display name that knownName()
        // returns.
        return Store.INSTANCE.knownName(source) + "：" + count + " 条" + (this.enabledNames.contains(source) ? "" : " · 未勾选监听");
    }
}
