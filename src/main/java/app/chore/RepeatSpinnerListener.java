/*
 * Records the repeat option chosen in a spinner on the confirm screen, then updates the screen's
 * label and leave hint to match.
 */
package app.chore;

import android.view.View;
import android.widget.AdapterView;

import com.jalratro.app.ui.ConfirmActivity;

public final class RepeatSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ConfirmActivity activity;

    public RepeatSpinnerListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ConfirmActivity host = this.activity;
        host.recurIndex = position;
        // Position 0 is the non-repeating choice; any other position shows the label saying
        // members rotate automatically.
        host.b.tvRecurLabel.setText(position == 0 ? "重复" : "重复 · 会按成员自动轮换");
        host.updateLeaveHint();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
