package app.chore;

/**
 * One-argument function turning a pair into "name=count"; a pair ("a", 3) becomes "a=3".
 */
public final class PairFormatter extends e3.j_2 implements d3.l_2 {
    public static final PairFormatter INSTANCE = new PairFormatter();

    public PairFormatter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        t2.b_2 pair = (t2.b_2) o;
        e3.i_2.e(pair, "it");
        // The second element may be any Number and is truncated to int.
        return ((String) pair.b) + "=" + ((Number) pair.c).intValue();
    }
}
