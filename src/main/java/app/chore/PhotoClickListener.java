package app.chore;

import android.view.View;

/**
 * Click handler for the today screen: mode 0 launches an image picker, and any other mode opens a
 * new task.
 */
public final class PhotoClickListener implements View.OnClickListener {
    public final TodayFragment owner;
    public final int mode;

    public PhotoClickListener(TodayFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        TodayFragment fragment = this.owner;
        switch (this.mode) {
            case 0:
                fragment.permissionLauncher.launch("image/*");
                return;
            default:
                fragment.startConfirmActivity();
                return;
        }
    }
}
