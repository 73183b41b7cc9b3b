/*
 * Applies a picked hour and minute to the confirm screen's task due time, keeping the date already
 * set or else today's, then refreshes the when text and the leave hint.
 */
package app.chore;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.jalratro.app.ui.ConfirmActivity;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class DueTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final ConfirmActivity activity;

    public DueTimeListener(ConfirmActivity confirmActivity) {
        this.activity = confirmActivity;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        ConfirmActivity activity = this.activity;
        // Keep the chosen day if one is set, otherwise use today.
        LocalDateTime base;
        if (activity.task.getDueAt() > 0L) {
            base = LocalDateTime.ofInstant(Instant.ofEpochMilli(activity.task.getDueAt()), ZoneId.systemDefault());
        } else {
            // The hour and minute set here are set again on the next line, so only the date part
            // of now matters.
            base = LocalDateTime.now().withHour(hourOfDay).withMinute(minute);
        }
        // Seconds and nanos are zeroed so the due time falls on a whole minute; for example,
        // picking 18:30 on a due time of 09:15:42 gives 18:30:00 on that day.
        LocalDateTime due = base.withHour(hourOfDay).withMinute(minute).withSecond(0).withNano(0);
        // Stored as epoch millis in the system zone, the same zone used to read it back above.
        activity.task.setDueAt(due.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        activity.updateWhenText();
        activity.updateLeaveHint();
    }
}
