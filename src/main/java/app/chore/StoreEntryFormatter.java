package app.chore;

import com.jalratro.app.core.Store;

import java.util.Set;

/**
 * Formats a (source name, count) pair as a display line and flags sources that are not in the
 * enabled set.
 */
public final class StoreEntryFormatter extends e3.j_2 implements d3.l_2 {
    public final Set<String> enabledNames;

    public StoreEntryFormatter(Set<String> enabledNames) {
        super(1);
        this.enabledNames = enabledNames;
    }

    @Override
    public final Object invoke(Object o) {
        t2.b_2 pair = (t2.b_2) o;
        e3.i_2.e(pair, "<name for destructuring parameter 0>");
        String str = (String) pair.b;
        int intValue = ((Number) pair.c).intValue();
        // Enabled sources get no suffix; others get the "not checked for listening" marker, e.g.
        // "X：5 条 · 未勾选监听".
        return Store.INSTANCE.knownName(str) + "：" + intValue + " 条" + (this.enabledNames.contains(str) ? "" : " · 未勾选监听");
    }
}
