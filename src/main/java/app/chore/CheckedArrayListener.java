/*
 * Writes each multi-choice dialog toggle into a shared boolean array, one slot per item, for the
 * caller to read back later.
 */
package app.chore;

import android.content.DialogInterface;

public final class CheckedArrayListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedArrayListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item position; a position past the array length throws.
        this.checked[which] = isChecked;
    }
}
