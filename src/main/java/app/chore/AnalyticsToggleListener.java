/*
 * Forwards each checked-state change from a compound button straight to the shared analytics
 * switch: checked enables analytics, unchecked disables it.
 */
package app.chore;

import android.widget.CompoundButton;

import com.jalratro.app.util.Analytics;

public final class AnalyticsToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Analytics.INSTANCE.setEnabled(isChecked);
    }
}
