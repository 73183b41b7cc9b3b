package app.chore;

import androidx.fragment.app.Fragment;
import app.deferred.DeferredAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;

/** Receives text for the today screen and posts its handling to the UI thread of the hosting activity. */
public final class TodayTextCallback extends Lambda implements Function1 {
    public final TodayFragment fragment;

    public TodayTextCallback(TodayFragment todayFragment) {
        super(1);
        this.fragment = todayFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String text = (String) obj;
        Fragment owner = fragment;
        // With no host, or once the fragment is detached, the text is dropped and nothing is
        // posted.
        Activity activity = owner.getActivity();
        if (activity != null) {
            // The text is handled on the UI thread, so this callback can be invoked from another
            // thread.
            activity.runOnUiThread(new DeferredAction(text, 2, owner));
        }
        return Unit.INSTANCE;
    }
}
