/*
 * Asks Android to rebind the NoticeListenerService notification listener; the singleton holds no
 * state beyond its log tag.
 */
package com.jalratro.app.core;

import android.content.ComponentName;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;

/** 通知监听保活：请求系统重新绑定通知监听服务。 */
public final class NlsKeepAlive {
    private static final String TAG = "YJZ-KeepAlive";
    public static final NlsKeepAlive INSTANCE = new NlsKeepAlive();

    private NlsKeepAlive() {}

    /** 请求系统重新绑定通知监听服务；失败只记日志。 */
    public final void rebind(Context ctx) {
        Object result;
        // requestRebind is a static platform call, and the component name is built from the
        // application context rather than the caller's. Any Throwable is captured as a Kotlin
        // Result failure instead of propagating.
        try {
            NotificationListenerService.requestRebind(
                new ComponentName(ctx.getApplicationContext(), NoticeListenerService.class)
            );
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Only a failure carries an exception; on success the method returns silently, and on
        // failure it logs a warning and does not rethrow.
        final Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
        if (error == null)
            return;
        Log.w(TAG, "rebind fail: " + error.getMessage());
    }
}
