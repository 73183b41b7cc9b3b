package app.chore;

import android.app.Activity;

/** Receives text for the today screen and posts its handling to the UI thread of the hosting activity. */
public final class TodayTextCallback extends e3.j_2 implements d3.l_2 {
    public final TodayFragment fragment;

    public TodayTextCallback(TodayFragment todayFragment) {
        super(1);
        this.fragment = todayFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        e3.i_2.e(str, "text");
        androidx.fragment.app.n owner = fragment;
        androidx.fragment.app.y_2 host = owner.t;
        Activity activity;
        // With no host, or once the fragment is detached, the text is dropped and nothing is
        // posted.
        if (host == null) {
            activity = null;
        } else {
            activity = (androidx.fragment.app.t_2) host.b;
        }
        if (activity != null) {
            // The text is handled on the UI thread, so this callback can be invoked from another
            // thread.
            activity.runOnUiThread(new c0.UiAction(str, 2, owner));
        }
        return t2.f_2.a;
    }
}
