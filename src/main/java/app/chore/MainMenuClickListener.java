/*
 * Routes the main activity's menu events through one object that serves both the bottom navigation
 * bar and the toolbar menu. Tab picks go to the activity's showTab, and toolbar items start the
 * help screen or the notice check screen.
 */
package app.chore;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationBarView;
import com.jalratro.app.R;
import com.jalratro.app.ui.HelpActivity;
import com.jalratro.app.ui.MainActivity;
import com.jalratro.app.ui.NoticeCheckActivity;

/** Menu and navigation callbacks bound to the main activity. */
public final class MainMenuClickListener implements NavigationBarView.OnItemSelectedListener, Toolbar.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** Bottom tab selected: shows the matching page. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The boolean from showTab is passed back unchanged, and the navigation bar shows the item
        // as selected only when it is true.
        return activity.showTab(item.getItemId());
    }

    /** Toolbar menu: help and the notice self-check screen. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_help) {
            activity.startActivity(new Intent(activity, HelpActivity.class));
            return true;
        }
        if (id == R.id.menu_check) {
            activity.startActivity(new Intent(activity, NoticeCheckActivity.class));
            return true;
        }
        // Returning false leaves any other toolbar item unhandled, so it is not consumed here.
        return false;
    }
}
