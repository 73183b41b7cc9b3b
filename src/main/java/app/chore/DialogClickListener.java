/*
 * Handles a dialog button press in one of two ways, chosen by kind. Kind 0 opens the notice check
 * screen from the main activity. Any other kind empties the store, shows a short toast and redraws
 * the settings page.
 */
package app.chore;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jalratro.app.core.Store;
import com.jalratro.app.ui.MainActivity;
import com.jalratro.app.ui.NoticeCheckActivity;

/** Dialog confirmation: kind 0 opens the notice check screen, any other kind clears all data. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The pressed button in which is ignored, so the action runs for whichever button has this
        // listener. target must be the type its kind expects, or the cast fails.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.startActivity(new Intent(mainActivity, NoticeCheckActivity.class));
                return;
            default:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                // Clearing comes before refresh so that the settings page redraws from the emptied
                // store.
                Store.INSTANCE.clearAll();
                Toast.makeText(settingsFragment.requireContext(), "已清空", Toast.LENGTH_SHORT).show();
                settingsFragment.refresh();
                return;
        }
    }
}
