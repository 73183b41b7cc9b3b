package app.chore;

import android.widget.CompoundButton;

import com.jalratro.app.ui.HelpActivity;
import com.jalratro.app.util.Analytics;

/**
 * Turns analytics collection on or off to match the switch state.
 */
public final class AnalyticsToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = HelpActivity.pendingQrRes;
        Analytics.INSTANCE.setEnabled(z);
    }
}
