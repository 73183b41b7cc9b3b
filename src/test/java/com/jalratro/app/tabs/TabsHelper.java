package com.jalratro.app.tabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalratro.app.R;
import com.jalratro.app.core.NoticeListenerService;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared setup for the tab tests: an emptied store and MainActivity opened on one tab. */
final class TabsHelper {
    private TabsHelper() {}

    /** Store is a process-wide object that survives between tests: start each test from empty. */
    static void emptyStore() {
        Store.INSTANCE.clearAll();
    }

    /**
     * Grants or revokes notification-listener access. Revoking writes "" rather than clearing the
     * setting: NotificationManagerCompat keeps its last answer while the setting is unset.
     */
    static void listenerAccess(boolean granted) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(app, NoticeListenerService.class).flattenToString() : "");
    }

    static Member member(String name, String role) {
        Member m = new Member(UUID.randomUUID().toString(), name, role, 0xFF336699);
        Store.INSTANCE.addMember(m);
        return m;
    }

    static Task task(String title, TaskKind kind, String assigneeId, int load, boolean demo) {
        Task t = new Task();
        t.setTitle(title);
        t.setKind(kind);
        t.setAssigneeId(assigneeId);
        t.setLoad(load);
        t.setDemo(demo);
        Store.INSTANCE.add(t);
        return t;
    }

    /** Starts MainActivity and taps the given bottom tab. */
    static MainActivity openTab(int tabId) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(a, tabId);
        return a;
    }

    static void selectTab(MainActivity a, int tabId) {
        ((BottomNavigationView) a.findViewById(R.id.bottomNav)).setSelectedItemId(tabId);
        idle(a);
    }

    /** Runs pending main-looper work, then lays the window out tall enough for every list row. */
    static void idle(Activity a) {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    static void click(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        idle(a);
    }

    static String text(Activity root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the latest dialog. */
    static void confirm(Activity a) {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(a);
    }

    /** Texts of the latest dialog: title, message, buttons. */
    static List<String> dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /** All visible TextView texts under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView t : find(v, TextView.class)) out.add(t.getText().toString().trim());
        return out;
    }

    /** All visible views of the given type under v, in layout order. */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(find(g.getChildAt(i), type));
        }
        return out;
    }
}
