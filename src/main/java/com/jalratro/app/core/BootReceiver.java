/*
 * Handles a broadcast by rebuilding app state: Store, the notice log and notification channels are
 * set up first, then reminders are rescheduled through ReminderScheduler and a notification
 * listener rebind is requested.
 */
package com.jalratro.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Store.INSTANCE.init(context);
        NoticeLog.INSTANCE.init(context);
        Notify.INSTANCE.ensureChannels(context);
        ReminderScheduler.INSTANCE.rescheduleAll(context);
        NlsKeepAlive.INSTANCE.rebind(context);
    }
}
