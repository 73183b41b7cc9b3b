package app.chore;

import android.view.View;
import android.widget.AdapterView;

import com.jalratro.app.ui.ConfirmActivity;

import checks.NullChecks;
import databinding.ConfirmActivityBinding;

public final class RepeatSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final ConfirmActivity activity;

    public RepeatSpinnerListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        ConfirmActivity host = this.activity;
        // Index 0 means no repeat; any other index turns on member rotation, as the label says.
        host.recurIndex = i;
        ConfirmActivityBinding binding = host.binding;
        if (binding == null) {
            NullChecks.throwUninitialized("b");
            throw null;
        }
        binding.repeatLabel.setText(i == 0 ? "重复" : "重复 · 会按成员自动轮换");
        // Changing repeat can change the leave hint, so it is recomputed.
        host.updateLeaveHint();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
