/*
 * Click handler shared by two controls of the dictation screen, with the branch chosen by the
 * action code given at construction. Code 0 starts speech listening on the host activity. Any
 * other code reads the text field; if the text is non-blank, it returns the text to the caller and
 * closes the screen.
 */
package app.chore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalratro.app.ui.DictateActivity;

import kotlin.text.StringsKt;

public final class DictateClickListener implements View.OnClickListener {

    public final DictateActivity activity;

    public final int action;

    public DictateClickListener(DictateActivity dictateActivity, int action) {
        this.action = action;
        this.activity = dictateActivity;
    }

    @Override
    public final void onClick(View view) {
        DictateActivity host = this.activity;
        switch (this.action) {
            case 0:
                host.startListening();
                break;
            default:
                String text = StringsKt.trim((CharSequence) host.binding.etText.getText().toString()).toString();
                // Blank or whitespace-only text leaves the screen open with no result set.
                if (text.length() > 0) {
                    Intent intent = new Intent().putExtra("text", text);
                    // The trimmed text goes back under the "text" extra.
                    host.setResult(Activity.RESULT_OK, intent);
                    host.finish();
                    break;
                }
                break;
        }
    }
}
