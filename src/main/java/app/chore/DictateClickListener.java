package app.chore;

import android.content.Intent;
import android.view.View;

import com.jalratro.app.ui.DictateActivity;

import com.jalratro.app.databinding.ActivityDictateBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DictateClickListener implements android.view.View.OnClickListener {

    public final DictateActivity activity;

    public final int action;

    public DictateClickListener(DictateActivity dictateActivity, int action) {
        this.action = action;
        this.activity = dictateActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                DictateActivity host = this.activity;
                Intrinsics.checkNotNullParameter(host, "this$0");
                host.startListening();
                break;
            default:
                DictateActivity host2 = this.activity;
                Intrinsics.checkNotNullParameter(host2, "this$0");
                ActivityDictateBinding fragmentChoreBinding = host2.binding;
                if (fragmentChoreBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // Input that is blank after trimming is ignored and the screen stays open.
                String text = StringsKt.trim((CharSequence) fragmentChoreBinding.etText.getText().toString()).toString();
                if (text.length() > 0) {
                    Intent intent = new Intent().putExtra("text", text);
                    Intrinsics.checkNotNullExpressionValue(intent, "Intent().putExtra(\"text\", text)");
                    // -1 is RESULT_OK; the trimmed text goes back under the "text" extra.
                    host2.setResult(-1, intent);
                    host2.finish();
                    break;
                }
                break;
        }
    }
}
