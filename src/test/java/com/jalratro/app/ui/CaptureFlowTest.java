/*
 * Drives MainActivity's three capture entry points (the screenshot chip, the voice chip through
 * DictateActivity, and incoming ACTION_SEND intents) and checks which confirm screen each one
 * launches and with which extras. Robolectric builds each activity, and the test plays the
 * system's part by handing results back through shadowOf(...).receiveResult. Every test starts
 * from the store UiKit.resetStore leaves: emptied, holding the two members, with the AI endpoint
 * set to the local server UiKit.useStandIn runs. The share test goes on to save from
 * BatchConfirmActivity and checks the stored tasks and scheduled alarms.
 */
package com.jalratro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: screenshot, voice and share reach the confirm screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once, after the last test of the class; Store outlives the class, so this hands later
     * classes back what it held before the first resetStore.
     */
    @AfterClass
    public static void restore() {
        UiKit.restoreStore();
    }

    /**
     * Runs before every test, so the exact counts asserted later (two stored tasks, two alarms)
     * come only from that test's own saves.
     */
    @Before
    public void setUp() throws Exception {
        UiKit.resetStore();
        UiKit.useStandIn();
    }

    /**
     * A null intent gives a plain launch. Draining the main looper after setup lets work posted
     * during startup run, such as launching a screen for a shared intent, before the caller reads
     * getNextStartedActivity.
     */
    private static MainActivity start(Intent in) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void screenshotGoesThroughRecognitionToConfirmAsPhoto() throws Exception {
        MainActivity a = start(null);
        a.findViewById(R.id.chipShot).performClick();
        // The screenshot chip must open an ACTION_GET_CONTENT picker; the next line answers it
        // with the sample image as if the user had chosen that file.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(UiKit.sampleImage())));
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals. idleUntil polls for up to 400 rounds of 50 ms because
        // reading the image does not finish within one looper pass.
        Intent[] next = new Intent[1];
        assertTrue(UiKit.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(ConfirmActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("明天下午3点接孩子", next[0].getStringExtra("shared_text"));
        assertEquals("photo", next[0].getStringExtra("source"));
    }

    @Test
    public void dictatedTextReachesConfirmAsVoice() {
        MainActivity a = start(null);
        a.findViewById(R.id.chipVoice).performClick();
        Intent dictate = shadowOf(a).getNextStartedActivity();
        assertEquals(DictateActivity.class.getName(), dictate.getComponent().getClassName());
        // Declares a service for RecognitionService.SERVICE_INTERFACE and grants RECORD_AUDIO
        // before DictateActivity is built, so the mic button is exercised with a recognizer
        // present and the permission held; the package and class names are arbitrary.
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "org.example.asr";
        ri.serviceInfo.name = "Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), ri);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        DictateActivity d = Robolectric.buildActivity(DictateActivity.class, dictate).setup().get();
        // With the text field still empty, Done must leave the activity open.
        d.findViewById(R.id.btnDone).performClick();
        assertFalse(d.isFinishing());
        d.findViewById(R.id.btnMic).performClick();
        ShadowLooper.idleMainLooper();
        Bundle results = new Bundle();
        // Two candidate transcripts are delivered; only the first one ends up in etText.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("明天早上8点送孩子上学", "明天早上八点")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        assertEquals("明天早上8点送孩子上学", UiKit.text(d, R.id.etText));
        d.findViewById(R.id.btnDone).performClick();
        assertTrue(d.isFinishing());

        // Feeds DictateActivity's result code and intent back to MainActivity under the original
        // dictate intent, as the system would once it finishes; MainActivity then opens
        // ConfirmActivity tagged "voice".
        shadowOf(a).receiveResult(dictate, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        ShadowLooper.idleMainLooper();
        Intent confirm = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("明天早上8点送孩子上学", confirm.getStringExtra("shared_text"));
        assertEquals("voice", confirm.getStringExtra("source"));
    }

    @Test
    public void sharingOneMessageAnImageOrAChatLogOpensTheRightScreen() {
        Intent one = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "老师：明天下午3点放学，记得带跳绳，北门接");
        Intent next = shadowOf(start(one)).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("share", next.getStringExtra("source"));

        // An image share forwards its EXTRA_STREAM URI unchanged, as the image_uri string extra.
        Intent img = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/shot.jpg"));
        next = shadowOf(start(img)).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///sdcard/shot.jpg", next.getStringExtra("image_uri"));

        // Three speaker lines separated by newlines are routed to BatchConfirmActivity instead of
        // ConfirmActivity, which shows one row per line.
        String log = "张老师：明天下午3点放学，记得带跳绳\n李老师：周五前交校服费200元\n王妈妈：后天上午9点在学校开家长会";
        Intent many = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, log);
        next = shadowOf(start(many)).getNextStartedActivity();
        assertEquals(BatchConfirmActivity.class.getName(), next.getComponent().getClassName());

        BatchConfirmActivity b = Robolectric.buildActivity(BatchConfirmActivity.class, next).setup().get();
        LinearLayout rows = b.findViewById(R.id.llRows);
        assertEquals(3, rows.getChildCount());
        assertEquals("拆出 3 条，已选 3 条", UiKit.text(b, R.id.tvSummary));
        // Each row's first child is a clickable group whose first child is the checkbox. Clicking
        // the group unticks the box, and the summary drops from 3 selected to 2.
        ViewGroup second = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        second.performClick();
        assertFalse(((CheckBox) second.getChildAt(0)).isChecked());
        assertEquals("拆出 3 条，已选 2 条", UiKit.text(b, R.id.tvSummary));
        // Save stores only ticked rows, so the unticked second line (the one mentioning 校服) is
        // absent. Both stored tasks carry Source.SHARE and each schedules one alarm, giving two.
        b.findViewById(R.id.btnSave).performClick();

        assertEquals("记下了 2 件", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Store.INSTANCE.getTasks().size());
        for (Task t : Store.INSTANCE.getTasks()) {
            assertFalse(t.getRaw().contains("校服"));
            assertEquals(Source.SHARE, t.getSource());
        }
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }
}
