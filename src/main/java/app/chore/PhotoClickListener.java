package app.chore;

import kotlin.jvm.internal.Intrinsics;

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
        int i = this.mode;
        TodayFragment fragment = this.owner;
        switch (i) {
            case 0:
                int i2 = TodayFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.permissionLauncher.launch("image/*");
                return;
            default:
                int i3 = TodayFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.startConfirmActivity();
                return;
        }
    }
}
