/*
 * Mirrors a checkbox's new state into its batch row's checked flag, then has the owning activity
 * recompute its summary so the summary follows each toggle.
 */
package app.chore;

import android.widget.CompoundButton;

import com.jalratro.app.ui.BatchConfirmActivity;

public final class BatchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BatchConfirmActivity.RowState row;
    public final BatchConfirmActivity activity;

    public BatchCheckListener(BatchConfirmActivity.RowState rowState, BatchConfirmActivity batchConfirmActivity) {
        this.row = rowState;
        this.activity = batchConfirmActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.row.checked = isChecked;
        // This runs after the flag is written, so updateSummary reads the new value.
        this.activity.updateSummary();
    }
}
