/*
 * Applies a date picked in a dialog to the host screen's task, keeping the task's time of day,
 * then redraws the screen's due-time text and leave hint.
 */
package app.chore;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.jalratro.app.model.Task;
import com.jalratro.app.ui.ConfirmActivity;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class DueDateListener implements DatePickerDialog.OnDateSetListener {

    public final ConfirmActivity activity;

    public DueDateListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        ConfirmActivity host = this.activity;
        Task task = host.task;
        LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(task.getDueAt() > 0 ? task.getDueAt() : System.currentTimeMillis()), ZoneId.systemDefault());
        // A task with no due time yet (0 or less) gets 9:00; otherwise its existing hour and
        // minute are kept.
        int hour = task.getDueAt() > 0 ? ldt.getHour() : 9;
        // The picker's month is zero-based, so month 0 becomes January (1) here.
        LocalDateTime localDateTime = LocalDateTime.of(year, month + 1, dayOfMonth, hour, task.getDueAt() > 0 ? ldt.getMinute() : 0);
        task.setDueAt(localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        host.updateWhenText();
        host.updateLeaveHint();
    }
}
