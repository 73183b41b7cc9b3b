/*
 * Runs at process start, before any activity, service or receiver is created, and sets up Store,
 * Analytics and the notification channels in that order.
 */
package com.jalratro.app;

import android.app.Application;

import com.jalratro.app.core.Notify;
import com.jalratro.app.core.Store;
import com.jalratro.app.util.Analytics;

public final class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        Store.INSTANCE.init(this);
        Analytics.INSTANCE.init(this);
        Notify.INSTANCE.ensureChannels(this);
    }
}
