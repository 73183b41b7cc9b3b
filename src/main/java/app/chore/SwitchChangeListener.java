/*
 * Reacts to settings switches by kind. Kind 0 stores the notification-listening choice, sends the
 * user to the system listener settings when it is switched on but the app's package is not yet an
 * enabled listener, and then redraws the page. Any other kind turns analytics on or off.
 */
package app.chore;

import androidx.core.app.NotificationManagerCompat;

import android.widget.CompoundButton;

import com.jalratro.app.core.Store;
import com.jalratro.app.util.Analytics;

/**
 * Kind 0 toggles notification listening, kind 1 toggles analytics.
 */
public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public SwitchChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                // Changes made while the fragment's refreshing flag is set are ignored, so a
                // switch state set during a redraw is not saved as a user choice.
                if (settingsFragment.refreshing) {
                    return;
                }
                Store.INSTANCE.setNlsEnabled(isChecked);
                if (isChecked && !NotificationManagerCompat.getEnabledListenerPackages(settingsFragment.requireContext()).contains(settingsFragment.requireContext().getPackageName())) {
                    settingsFragment.openListenerSettings();
                }
                settingsFragment.refresh();
                return;
            default:
                SettingsFragment analyticsFragment = (SettingsFragment) this.target;
                if (analyticsFragment.refreshing) {
                    return;
                }
                Analytics.INSTANCE.setEnabled(isChecked);
                return;
        }
    }
}
