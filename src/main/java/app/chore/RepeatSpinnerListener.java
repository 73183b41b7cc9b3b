package app.chore;

import android.view.View;
import android.widget.AdapterView;

import com.jalratro.app.ui.ConfirmActivity;

import com.jalratro.app.databinding.ActivityConfirmBinding;

import kotlin.jvm.internal.Intrinsics;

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
        ActivityConfirmBinding binding = host.b;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
        binding.tvRecurLabel.setText(i == 0 ? "重复" : "重复 · 会按成员自动轮换");
        // Changing repeat can change the leave hint, so it is recomputed.
        host.updateLeaveHint();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
