package app.chore;

import androidx.core.app.NotificationManagerCompat;
import kotlin.jvm.internal.Intrinsics;

import android.widget.CompoundButton;

import com.jalratro.app.core.Store;
import com.jalratro.app.util.Analytics;

/**
 * Kind 0 toggles notification listening, kind 1 toggles analytics.
 */
public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public SwitchChangeListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                int settingsState = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                // Both settings switches ignore changes while the fragment is refreshing, so
                // setting a switch state from stored values does not write them back.
                if (settingsFragment.refreshing) {
                    return;
                }
                Store.INSTANCE.setNlsEnabled(z);
                // After listening is turned on, the listener settings open only if this package is
                // not yet listed as an enabled listener.
                if (z && !NotificationManagerCompat.getEnabledListenerPackages(settingsFragment.requireContext()).contains(settingsFragment.requireContext().getPackageName())) {
                    settingsFragment.openListenerSettings();
                }
                // Refreshing rebuilds the settings from the store after the change.
                settingsFragment.refresh();
                return;
            default:
                SettingsFragment analyticsFragment = (SettingsFragment) this.target;
                int analyticsState = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(analyticsFragment, "this$0");
                if (analyticsFragment.refreshing) {
                    return;
                }
                Analytics.INSTANCE.setEnabled(z);
                return;
        }
    }
}
