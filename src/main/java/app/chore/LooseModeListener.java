/*
 * Writes each new checked state of the switch straight into the shared Store as the loose setting,
 * and does nothing else.
 */
package app.chore;

import android.widget.CompoundButton;

import com.jalratro.app.core.Store;

/** 宽松模式开关：切换结果写入 Store。 */
public final class LooseModeListener implements CompoundButton.OnCheckedChangeListener {

    public LooseModeListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Store.INSTANCE.setLoose(isChecked);
    }
}
