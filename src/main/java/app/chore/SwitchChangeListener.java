package app.chore;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.jalratro.app.core.Store;
import com.jalratro.app.util.Analytics;

/**
 * Kind 0 toggles notification listening, kind 1 toggles analytics, any other kind
 * forwards a chip's change to the chip's own listener.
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
                int settingsState = SettingsFragment.INITIAL_STATE;
                e3.i_2.e(settingsFragment, "this$0");
                // Both settings switches ignore changes while the fragment is refreshing, so
                // setting a switch state from stored values does not write them back.
                if (settingsFragment.refreshing) {
                    return;
                }
                Store.INSTANCE.setNlsEnabled(z);
                // After listening is turned on, the listener settings open only if this package is
                // not yet listed as an enabled listener.
                if (z && !a0.w_2.a(settingsFragment.O()).contains(settingsFragment.O().getPackageName())) {
                    settingsFragment.openListenerSettings();
                }
                // Refreshing rebuilds the settings from the store after the change.
                settingsFragment.refresh();
                return;
            case 1:
                SettingsFragment analyticsFragment = (SettingsFragment) this.target;
                int analyticsState = SettingsFragment.INITIAL_STATE;
                e3.i_2.e(analyticsFragment, "this$0");
                if (analyticsFragment.refreshing) {
                    return;
                }
                Analytics.INSTANCE.setEnabled(z);
                return;
            default:
                Chip chip = (Chip) this.target;
                // The change is passed on only when the chip has a listener of its own; otherwise
                // nothing happens.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.j;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
        }
    }
}
