/*
 * Exercises ConfirmActivity, the screen that turns a shared text, an image URI or an existing task
 * id into an editable draft, then saves, drops or reparses it. Each test opens the screen with
 * extras through open(), drives its widgets (chip rows, date and time dialogs, the recurrence
 * spinner) and then checks the Store singleton plus the AlarmManager and NotificationManager
 * shadows. setUp empties the store down to the members dad and mom, turns AI enhancement off and
 * points the AI URL at the local server; only the cloud test switches enhancement back on. Work
 * that finishes asynchronously, such as reading an image or the cloud request, is awaited with
 * UiKit.idleUntil.
 */
package com.jalratro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.jalratro.app.R;
import com.jalratro.app.core.Notify;
import com.jalratro.app.core.ReminderScheduler;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.Source;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the confirm screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after the class's last test and returns the Store singleton to what it held before this
     * class's first resetStore.
     */
    @AfterClass
    public static void restore() {
        UiKit.restoreStore();
    }

    /**
     * resetStore runs before useStandIn; useStandIn starts its server only once per JVM but sets
     * the URL property every time.
     */
    @Before
    public void setUp() throws Exception {
        UiKit.resetStore();
        UiKit.useStandIn();
    }

    private ConfirmActivity open(Intent extras) {
        // putExtras copies the given intent's extras onto an explicit ConfirmActivity intent, so
        // passing an empty Intent opens a blank draft with no extras. Draining the looper
        // afterwards lets parsing posted during setup fill the fields before any assertion.
        Intent in = new Intent(app, ConfirmActivity.class).putExtras(extras);
        ConfirmActivity a = Robolectric.buildActivity(ConfirmActivity.class, in).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Sets the day on the dialog btnPickDate opens and confirms it. */
    private static void pickDate(ConfirmActivity a, LocalDate day) {
        a.findViewById(R.id.btnPickDate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1; March (3) is passed
        // as 2.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickTime(ConfirmActivity a, int hour, int minute) {
        // Same steps as pickDate for the time: open the dialog btnPickTime shows, set the 24-hour
        // hour and minute, confirm with the positive button, then drain the looper.
        a.findViewById(R.id.btnPickTime).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static LocalDateTime local(long ms) {
        // Uses the JVM default zone, the same zone the tests use to build expected days and times,
        // so the comparisons hold in whatever zone the run happens in.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    @Test
    public void sharedTextFillsFieldsAndSaveStoresEditsWithReminder() {
        ConfirmActivity a = open(new Intent().putExtra("shared_text", "老师：明天下午3点放学，记得带跳绳，北门接")
                .putExtra("source", "share"));
        // The shared message is parsed into a title, an item to bring and the pick-up kind chip
        // before the user touches anything.
        assertEquals("接孩子", UiKit.text(a, R.id.etTitle));
        assertEquals("跳绳", UiKit.text(a, R.id.etBring));
        assertTrue(UiKit.chip(a.findViewById(R.id.llKinds), "接送").isChecked());
        // Place is the only field edited by hand, and the saved task must keep it over whatever
        // was parsed; the "share" extra becomes Source.SHARE.
        UiKit.type(a, R.id.etPlace, "南门");
        a.findViewById(R.id.btnSave).performClick();

        assertTrue(a.isFinishing());
        assertEquals(1, Store.INSTANCE.getTasks().size());
        Task t = Store.INSTANCE.getTasks().get(0);
        assertEquals("南门", t.getPlace());
        assertEquals(Source.SHARE, t.getSource());
        LocalDateTime due = local(t.getDueAt());
        // "明天下午3点" resolves to tomorrow at hour 15 in local time.
        assertEquals(LocalDate.now().plusDays(1), due.toLocalDate());
        assertEquals(15, due.getHour());
        // 15:00 less 20 min travel less 30 min ahead
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(t.getDueAt() - 50 * 60_000L, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void editingPendingCapturedTaskConfirmsItAsRotatingWeeklyChore() {
        // A pending task with no due time, marked NOTIFY; opening it by task_id edits that same
        // task instead of creating a new one.
        Task t = UiKit.addTask("扫地", 0, false);
        t.setSource(Source.NOTIFY);
        ConfirmActivity a = open(new Intent().putExtra("task_id", t.getId()));
        assertEquals("扫地", UiKit.text(a, R.id.etTitle));
        UiKit.chip(a.findViewById(R.id.llKinds), "家务").performClick();
        UiKit.chip(a.findViewById(R.id.llAssignees), "妈妈").performClick();
        UiKit.chip(a.findViewById(R.id.llAssignees), "妈妈").performClick(); // a second tap keeps her
        assertTrue(UiKit.chip(a.findViewById(R.id.llAssignees), "妈妈").isChecked());
        // The chip rows behave as single choice: checking 妈妈 clears 未指派, and checking 家务 clears
        // 其他.
        assertFalse(UiKit.chip(a.findViewById(R.id.llAssignees), "未指派").isChecked());
        assertFalse(UiKit.chip(a.findViewById(R.id.llKinds), "其他").isChecked());
        LocalDate day = LocalDate.now().plusDays(3);
        pickDate(a, day);
        pickTime(a, 18, 30);
        ((Spinner) a.findViewById(R.id.spRecur)).setSelection(2); // 每周
        ShadowLooper.idleMainLooper();
        // A weekly household chore shows the rotation label as soon as the spinner changes.
        assertEquals("重复 · 会按成员自动轮换", UiKit.text(a, R.id.tvRecurLabel));
        a.findViewById(R.id.btnSave).performClick();

        // Saving confirms the task but keeps its NOTIFY source. The rotation is a comma-joined id
        // list, dad then mom, the order resetStore added them.
        Task saved = Store.INSTANCE.byId(t.getId());
        assertTrue(saved.getConfirmed());
        assertEquals(TaskKind.HOUSEHOLD, saved.getKind());
        assertEquals(UiKit.mom.getId(), saved.getAssigneeId());
        assertEquals("weekly", saved.getRecur());
        assertEquals(UiKit.dad.getId() + "," + UiKit.mom.getId(), saved.getRotationIds());
        assertEquals(Source.NOTIFY, saved.getSource());
        LocalDateTime due = local(saved.getDueAt());
        assertEquals(day, due.toLocalDate());
        // Compared as minutes since midnight: 18 * 60 + 30 = 1110.
        assertEquals(18 * 60 + 30, due.getHour() * 60 + due.getMinute());
    }

    @Test
    public void dropRemovesTaskWithItsAlarmAndNotification() {
        // The task is due in five hours and already has both an alarm and a notification, so the
        // later zero counts show that drop cancelled them rather than that nothing was ever set.
        Task t = UiKit.addTask("交学费", System.currentTimeMillis() + 5 * 3600_000L, true);
        ReminderScheduler.INSTANCE.schedule(app, t, false);
        Notify.INSTANCE.notifyReminder(app, t);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        ConfirmActivity a = open(new Intent().putExtra("task_id", t.getId()));
        // For an existing task the drop button reads 删除.
        assertEquals("删除", UiKit.text(a, R.id.btnDrop));
        a.findViewById(R.id.btnDrop).performClick();

        assertNull(Store.INSTANCE.byId(t.getId()));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void blankTitleFallsBackToDraftThenMessageElseRefuses() {
        ConfirmActivity empty = open(new Intent());
        // With no title and no message, save is refused with a toast, nothing is stored and the
        // screen stays open.
        empty.findViewById(R.id.btnSave).performClick();
        assertEquals("写个事项名再存吧", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertTrue(Store.INSTANCE.getTasks().isEmpty());

        // With only a message, the title falls back to the message cut to 18 characters; this
        // 19-character message loses its last character.
        UiKit.type(empty, R.id.etRaw, "周六全家一起去看望外婆然后在那边吃午饭");
        empty.findViewById(R.id.btnSave).performClick();
        assertEquals("周六全家一起去看望外婆然后在那边吃午", Store.INSTANCE.getTasks().get(0).getTitle());

        // With a shared text, a whitespace-only title falls back to the parsed draft title, not to
        // the message. The newer task sits at index 0 of getTasks.
        ConfirmActivity shared = open(new Intent().putExtra("shared_text", "明天下午3点放学接孩子"));
        UiKit.type(shared, R.id.etTitle, "  ");
        shared.findViewById(R.id.btnSave).performClick();
        assertEquals(2, Store.INSTANCE.getTasks().size());
        assertEquals("接孩子", Store.INSTANCE.getTasks().get(0).getTitle());
    }

    @Test
    public void reparseKeepsFieldsTypedByHand() {
        ConfirmActivity a = open(new Intent());
        UiKit.type(a, R.id.etRaw, "明天下午3点去医院体检，带医保卡");
        UiKit.type(a, R.id.etTitle, "体检");
        UiKit.type(a, R.id.etPlace, "社区医院");
        // Reparse fills only what the user left untouched: the typed title and place survive,
        // while bring, kind and time come from the message.
        a.findViewById(R.id.btnReparse).performClick();
        assertEquals("体检", UiKit.text(a, R.id.etTitle));
        assertEquals("社区医院", UiKit.text(a, R.id.etPlace));
        assertEquals("医保卡", UiKit.text(a, R.id.etBring));
        assertTrue(UiKit.chip(a.findViewById(R.id.llKinds), "就医").isChecked());
        assertEquals("⏰ 明天 15:00", UiKit.text(a, R.id.tvWhen));
    }

    @Test
    public void pickingADateKeepsTheTimeOfDay() {
        // Due in two days at 18:30 local. The test reads t without pressing save, so picking a
        // date is applied to the stored Task object directly and keeps 18:30.
        long at = LocalDate.now().plusDays(2).atTime(18, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Task t = UiKit.addTask("复诊", at, true);
        ConfirmActivity a = open(new Intent().putExtra("task_id", t.getId()));
        LocalDate day = LocalDate.now().plusDays(9);
        pickDate(a, day);
        assertEquals(day.atTime(18, 30), local(t.getDueAt()));
    }

    @Test
    public void imageIsReadIntoMessageAndFields() throws Exception {
        File shot = UiKit.sampleImage();
        ConfirmActivity a = open(new Intent().putExtra("image_uri", Uri.fromFile(shot).toString()).putExtra("source", "photo"));
        // The title check is the signal that reading the image has finished; the message, time and
        // source chip are checked after it.
        assertTrue(UiKit.idleUntil(() -> UiKit.text(a, R.id.etTitle).equals("接孩子")));
        assertEquals("明天下午3点接孩子", UiKit.text(a, R.id.etRaw));
        assertEquals("⏰ 明天 15:00", UiKit.text(a, R.id.tvWhen));
        assertEquals("来自截图", UiKit.text(a, R.id.tvSourceChip));

        // A file with a .jpg name but no image data: reading it ends in a toast starting 没认出文字,
        // and the message field stays empty.
        File junk = File.createTempFile("junk", ".jpg");
        junk.deleteOnExit();
        Files.write(junk.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        ConfirmActivity b = open(new Intent().putExtra("image_uri", Uri.fromFile(junk).toString()));
        assertTrue(UiKit.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没认出文字"));
        assertEquals("", UiKit.text(b, R.id.etRaw));
    }

    @Test
    public void cloudEnhanceAppliesBetterDraftForWeakLocalParse() throws Exception {
        Store.INSTANCE.setAiEnhance(true);
        // locally: no kind, 后天 20:00 (score 3); the stand-in reads 疫苗 as 就医, time unset -> 09:00
        ConfirmActivity a = open(new Intent().putExtra("shared_text", "后天记得带上疫苗本"));
        // Waits for the cloud answer to tick 就医; the time then shows 09:00 instead of the local
        // parse's 20:00.
        assertTrue(UiKit.idleUntil(() -> UiKit.chip(a.findViewById(R.id.llKinds), "就医").isChecked()));
        assertEquals("⏰ 后天 09:00", UiKit.text(a, R.id.tvWhen));
    }
}
