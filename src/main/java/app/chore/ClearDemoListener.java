/*
 * Dialog confirm handler that clears the demo entries from Store, shows a short toast with the
 * count it was built with, and refreshes the settings fragment.
 */
package app.chore;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jalratro.app.core.Store;

public final class ClearDemoListener implements DialogInterface.OnClickListener {
    public final SettingsFragment owner;

    /**
     * This count is fixed when the listener is built and is only shown in the toast; nothing
     * recounts it after clearing.
     */
    public final int count;

    public ClearDemoListener(SettingsFragment owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Store.INSTANCE.clearDemo();
        Toast.makeText(this.owner.requireContext(), "\u5df2\u79fb\u9664 " + this.count + " \u6761\u793a\u4f8b", Toast.LENGTH_SHORT).show();
        // The refresh comes after clearing so the fragment reads the emptied store.
        this.owner.refresh();
    }
}
