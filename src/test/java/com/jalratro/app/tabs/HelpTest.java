/*
 * Presses each control on HelpActivity in turn. It copies the feedback address to the clipboard,
 * starts a view intent and a mailto compose intent, and saves the QR image into MediaStore on a
 * long press. It also flips the analytics switch and closes the screen. Native graphics mode makes
 * bitmap drawing real, so the saved JPEG has bytes to check.
 */
package com.jalratro.app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import com.jalratro.app.R;
import com.jalratro.app.ui.HelpActivity;
import com.jalratro.app.util.Analytics;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The help screen (issue 7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {

    @Test
    public void helpButtons() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // The clipboard must hold exactly the address that the feedback intent later uses.
        TabsHelper.click(a, R.id.btnCopyEmail);
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        assertEquals("feedback@mail.example", cm.getPrimaryClip().getItemAt(0).getText().toString());

        TabsHelper.click(a, R.id.btnGuide);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        TabsHelper.click(a, R.id.btnFeedback);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        // The first MediaStore insert gets id 1; catch what is written there (a real file
        // descriptor cannot be closed under this JVM without extra --add-opens).
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Registering a stream for the first insert's URI captures the JPEG bytes that the save
        // writes.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        assertTrue(a.findViewById(R.id.ivQr).performLongClick());
        assertEquals("已保存到相册（Pictures/Jalratro）", ShadowToast.getTextOfLatestToast());
        // The insert targets Pictures/Jalratro through RELATIVE_PATH, matching the toast.
        assertEquals("Pictures/Jalratro",
                resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(jpeg.size() > 0);

        // Analytics is process-wide and may start either way, so only the flip is asserted.
        boolean stats = Analytics.INSTANCE.isEnabled();
        TabsHelper.click(a, R.id.swAnalytics);
        assertEquals(!stats, Analytics.INSTANCE.isEnabled());

        TabsHelper.click(a, R.id.btnClose);
        // The close button finishes the activity.
        assertTrue(a.isFinishing());
    }
}
