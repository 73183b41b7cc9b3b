package app.chore;

import androidx.appcompat.widget.Toolbar;

import com.jalratro.app.ui.MainActivity;

/** Menu and navigation callbacks bound to the main activity. */
public final class MainMenuClickListener implements d2.g_2.b_2, Toolbar.h_2 {
    public final MainActivity activity;

    /**
     * Keeps the activity so menu and navigation events can be routed to it.
     */
    public MainMenuClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
