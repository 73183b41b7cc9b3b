/*
 * Handles clicks on two help-screen controls, choosing the action by the mode fixed at
 * construction: mode 0 opens the online guide in a browser, and any other mode opens an email
 * draft for feedback. Each launch sits in a try block, so a device with no matching app shows a
 * long toast instead of crashing the activity.
 */
package app.chore;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.jalratro.app.ui.HelpActivity;

public final class HelpClickListener2 implements View.OnClickListener {
    public final int mode;
    public final HelpActivity activity;

    public HelpClickListener2(HelpActivity helpActivity, int mode) {
        this.mode = mode;
        this.activity = helpActivity;
    }

    @Override
    public final void onClick(View view) {
        HelpActivity helpActivity = this.activity;
        // Only 0 is a distinct case, so every other mode value, including negative ones, takes the
        // feedback branch.
        switch (this.mode) {
            case 0:
                try {
                    helpActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/guide.html")));
                    return;
                } catch (Throwable th) {
                    // Catching Throwable also covers the case where no app can view the link; the
                    // toast repeats the address so the user can type it in.
                    Toast.makeText(helpActivity, "无法打开浏览器，请手动访问 https://docs.example/guide.html", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                // Three blank lines and a divider push the diagnostic block below whatever the
                // user writes. The block holds the hard-coded version string and a device line
                // built from manufacturer, model and Android release.
                StringBuilder sb = new StringBuilder();
                sb.append("\n\n\n——————\n");
                sb.append("（下面这行方便定位问题，可保留）\n");
                sb.append("版本：V1.3.2（9）");
                sb.append("\n设备：" + Build.MANUFACTURER + ' ' + Build.MODEL + " / Android " + Build.VERSION.RELEASE);
                String body = sb.toString();
                // SENDTO with a mailto URI offers only email apps; the subject and the diagnostic
                // body go in as the standard extras.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra("android.intent.extra.SUBJECT", "【一家之计 V1.3.2】反馈 / 建议");
                intent.putExtra("android.intent.extra.TEXT", body);
                try {
                    helpActivity.startActivity(intent);
                    return;
                } catch (Throwable th) {
                    Toast.makeText(helpActivity, "没有找到邮件 App，可复制邮箱：feedback@mail.example", Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
