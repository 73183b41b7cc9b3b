package com.jalratro.app;

import android.app.Application;

import com.jalratro.app.core.NoticeLog;
import com.jalratro.app.core.Store;
import com.jalratro.app.util.Analytics;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a new process would. Robolectric keeps Kotlin objects between tests (and
 * has already run App.onCreate for this one), so Store, NoticeLog and Analytics would stay bound
 * to an earlier test's preferences; their "already initialised" marks are cleared, then
 * App.onCreate runs again.
 */
public final class FreshApp {
    private FreshApp() {}

    /** First start after install: no saved data. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String prefs : new String[] {"jalratro", "notice_log", "analytics"}) {
            app.getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        return restart();
    }

    /** A new process on the same saved data. */
    public static Application restart() throws Exception {
        set(Store.class, "loaded", false);
        set(NoticeLog.class, "sp", null);
        set(Analytics.class, "sp", null);
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        NoticeLog.INSTANCE.init(app);
        return app;
    }

    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
