/*
 * Shared click handler whose kind decides the casts on target and payload and the action: 0
 * toggles a batch row, 1 shows a dialog explaining a member's weighted load, and any other value
 * forwards a task to the adapter's item-click callback.
 */
package app.chore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalratro.app.core.Fairness;
import com.jalratro.app.model.Task;
import com.jalratro.app.ui.BatchConfirmActivity;

public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload;
    /**
     * For kind 0 the target is the row and the payload is the activity; the other kinds have the
     * owner as target and the data as payload.
     */
    public final Object target;

    public RowClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                BatchConfirmActivity.RowState row = (BatchConfirmActivity.RowState) this.target;
                BatchConfirmActivity activity = (BatchConfirmActivity) this.payload;
                // The flag is flipped first, then mirrored on the checkbox; if a
                // BatchCheckListener is attached, setChecked makes it write the same value and
                // update the summary once more.
                row.checked = !row.checked;
                row.checkBox.setChecked(row.checked);
                activity.updateSummary();
                return;
            }
            case 1: {
                ChoreFragment fragment = (ChoreFragment) this.target;
                Fairness.Bar bar = (Fairness.Bar) this.payload;
                String name = bar.getName();
                double weight = bar.getWeight();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(name);
                // The weight is shown with one decimal place, so 12.345 appears as 12.3; without
                // an explicit locale the default locale picks the decimal mark.
                String message = String.format("\u8fd1 30 \u5929\u52a0\u6743\u8d1f\u8377\uff1a%.1f\n\n\u6743\u91cd = \u8ba4\u77e5\u8d1f\u8377(1-5) \u00d7 \u53d1\u751f\u6b21\u6570\u3002\n\u53ea\u6570\u4ef6\u6570\u4f1a\u6f0f\u6389\u300c\u64cd\u5fc3\u300d\u2014\u2014\u8bb0\u4f4f\u65f6\u95f4\u3001\u51c6\u5907\u4e1c\u897f\u3001\u76ef\u7740\u522b\u5fd8\uff0c\u8fd9\u4e9b\u4e5f\u662f\u6700\u7d2f\u7684\u90e8\u5206\u3002",
                        weight);
                builder.setMessage(message);
                // A null listener means the button just closes the dialog.
                builder.setPositiveButton("\u77e5\u9053\u4e86", null);
                builder.show();
                return;
            }
            default:
                ((TaskAdapter) this.target).onItemClick.invoke((Task) this.payload);
                return;
        }
    }
}
