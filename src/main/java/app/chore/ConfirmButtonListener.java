/*
 * One click handler shared by several buttons of the confirm screen, with kind choosing the
 * action: 0 closes the screen, 1 opens a date picker seeded from the task's due date, and any
 * other value discards an unsaved task before closing.
 */
package app.chore;

import android.app.DatePickerDialog;
import android.view.View;

import com.jalratro.app.core.Notify;
import com.jalratro.app.core.ReminderScheduler;
import com.jalratro.app.core.Store;
import com.jalratro.app.ui.ConfirmActivity;

import java.util.Calendar;

public final class ConfirmButtonListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values other than 0 and 1 all take the discard-and-close
     * path.
     */
    public final int kind;
    public final ConfirmActivity owner;

    public ConfirmButtonListener(ConfirmActivity confirmActivity, int kind) {
        this.kind = kind;
        this.owner = confirmActivity;
    }

    @Override
    public final void onClick(View view) {
        ConfirmActivity owner = this.owner;
        switch (this.kind) {
            case 0:
                owner.finish();
                return;
            case 1: {
                // The picker defaults to today; a due time of zero or less means no due date, so
                // the current date is kept.
                Calendar calendar = Calendar.getInstance();
                if (owner.task.getDueAt() > 0L) {
                    calendar.setTimeInMillis(owner.task.getDueAt());
                }
                // DueDateListener receives the picked date; Calendar.MONTH is zero-based, which is
                // what DatePickerDialog expects.
                new DatePickerDialog(owner, new DueDateListener(owner),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                return;
            }
            default:
                // An unsaved task is dropped together with its reminder and notification.
                if (!owner.saved) {
                    // The task id keys the store entry, the scheduled reminder and the
                    // notification alike.
                    Store.INSTANCE.remove(owner.task.getId());
                    ReminderScheduler.INSTANCE.cancel(owner, owner.task.getId());
                    Notify.INSTANCE.cancel(owner, owner.task.getId());
                }
                owner.finish();
                return;
        }
    }
}
