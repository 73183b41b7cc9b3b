package com.jalratro.app.core;

import a0.j_2;

import android.content.ComponentName;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import e3.Intrinsics;

import t2.Result;
import t2.Unit;

/** 通知监听保活：请求系统重新绑定通知监听服务。 */
public final class NlsKeepAlive {
    private static final String TAG = "YJZ-KeepAlive";
    public static final NlsKeepAlive INSTANCE = new NlsKeepAlive();

    private NlsKeepAlive() {}

    /** 请求系统重新绑定通知监听服务；失败只记日志。 */
    public final void rebind(Context ctx) {
        Intrinsics.e(ctx, "ctx");
        Object result;
        try {
            // Uses the application context so the component name does not hold the receiver's
            // short-lived context.
            NotificationListenerService.requestRebind(
                new ComponentName(ctx.getApplicationContext(), NoticeListenerService.class)
            );
            result = Unit.a;
        } catch (Throwable th) {
            // Any failure, including a missing or disabled listener permission, is turned into a
            // result rather than thrown out of the boot path.
            result = j_2.n(th);
        }
        // A null error means the rebind request went through; only failures are logged.
        final Throwable error = Result.a(result);
        if (error == null)
            return;
        Log.w(TAG, "rebind fail: " + error.getMessage());
    }
}
