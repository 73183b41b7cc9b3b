/*
 * Passes the text of an edited field to the callback as an integer, but only when the whole text
 * parses as one; empty or non-numeric text is ignored.
 */
package app.chore;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class IntTextWatcher implements TextWatcher {
    public final Function1<Integer, Unit> callback;

    public IntTextWatcher(Function1<? super Integer, Unit> callback) {
        this.callback = (Function1<Integer, Unit>) callback;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        Integer value;
        // For example "15" calls back with 15, while "", "1.5" or a value outside the Int range
        // gives null and skips the call.
        if (!(s == null || (value = StringsKt.toIntOrNull(s.toString())) == null)) {
            this.callback.invoke(value);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
