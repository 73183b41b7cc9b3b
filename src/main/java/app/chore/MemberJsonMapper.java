/*
 * Stateless Kotlin function object that turns one Member into its JSON string; a single shared
 * INSTANCE is enough because it holds no state.
 */
package app.chore;

import com.jalratro.app.model.Member;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MemberJsonMapper extends Lambda implements Function1 {
    public static final MemberJsonMapper INSTANCE = new MemberJsonMapper();

    public MemberJsonMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a Member throws ClassCastException.
        return ((Member) obj).toJson().toString();
    }
}
