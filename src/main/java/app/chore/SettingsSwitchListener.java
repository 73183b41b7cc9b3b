/*
 * Handles two settings switches, chosen by mode: 0 saves the auto-add flag, and any other mode
 * saves the AI-enhance flag. Neither saves while the fragment's refreshing flag is set. Turning AI
 * on while Ai reports it unavailable shows a long toast and turns the switch back off instead of
 * saving.
 */
package app.chore;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.jalratro.app.databinding.SettingsBindings;

import com.jalratro.app.core.Ai;
import com.jalratro.app.core.Store;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 selects the auto-add switch; every other value is handled as the AI switch.
     */
    public final int mode;

    public final SettingsFragment owner;

    public SettingsSwitchListener(SettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made while the fragment fills in the saved values are not stored again.
        switch (this.mode) {
            case 0:
                if (!this.owner.refreshing) {
                    Store.INSTANCE.setAutoAdd(isChecked);
                }
                return;
            default:
                if (!this.owner.refreshing) {
                    // Only turning the switch on is checked against availability; turning it off
                    // is always saved.
                    if (isChecked && !Ai.INSTANCE.available()) {
                        Toast.makeText(this.owner.requireContext(),
                                "\u8fd9\u4e2a\u7248\u672c\u6ca1\u5e26 AI Key\uff0c\u7528\u4e0d\u4e86\u4e91\u7aef\u589e\u5f3a",
                                Toast.LENGTH_LONG).show();
                        SettingsBindings binding = this.owner.binding;
                        // If this listener is attached to swAi, the uncheck calls it again with
                        // false, which then stores false.
                        binding.swAi.setChecked(false);
                    } else {
                        Store.INSTANCE.setAiEnhance(isChecked);
                    }
                }
                return;
        }
    }
}
