package com.jalratro.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskStatus;
import com.jalratro.app.util.Analytics;

import kotlin.Pair;

import kotlin.collections.MapsKt;

/** 闹钟到点：任务仍为待处理才发提醒（已处理的静默丢弃） */
public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Store is initialized before the byId lookup, repeating the call made in App.onCreate.
        Store.INSTANCE.init(context);
        String taskId = intent.getStringExtra("task_id");
        if (taskId == null)
            return;
        final Task task = Store.INSTANCE.byId(taskId);
        if (task == null) {
            return;
        }
        if (task.getStatus() != TaskStatus.TODO) {
            return;
        }
        Analytics analytics = Analytics.INSTANCE;
        Pair[] props = new Pair[2];
        String kind = task.getKind().name();
        props[0] = new Pair<>("kind", kind);
        // travel is true only for a positive travelMin, e.g. 0 gives false and 15 gives true.
        Boolean travel = task.getTravelMin() > 0;
        props[1] = new Pair<>("travel", travel);
        analytics.track("reminder_fire", MapsKt.mapOf(props));
        Notify.INSTANCE.notifyReminder(context, task);
    }
}
