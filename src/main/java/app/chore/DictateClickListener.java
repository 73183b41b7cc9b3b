package app.chore;

import android.content.Intent;
import android.view.View;

import com.jalratro.app.ui.DictateActivity;

import checks.NullChecks;
import databinding.FragmentChoreBinding;
import text.StringUtils;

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
                int i = DictateActivity.NONE;
                DictateActivity host = this.activity;
                NullChecks.checkParameter(host, "this$0");
                host.startListening();
                break;
            default:
                int i2 = DictateActivity.NONE;
                DictateActivity host2 = this.activity;
                NullChecks.checkParameter(host2, "this$0");
                FragmentChoreBinding fragmentChoreBinding = host2.binding;
                if (fragmentChoreBinding == null) {
                    NullChecks.throwUninitialized("b");
                    throw null;
                }
                // Input that is blank after trimming is ignored and the screen stays open.
                String text = StringUtils.trim(fragmentChoreBinding.etText.getText().toString()).toString();
                if (text.length() > 0) {
                    Intent intent = new Intent().putExtra("text", text);
                    NullChecks.checkValue(intent, "Intent().putExtra(\"text\", text)");
                    // -1 is RESULT_OK; the trimmed text goes back under the "text" extra.
                    host2.setResult(-1, intent);
                    host2.finish();
                    break;
                }
                break;
        }
    }
}
