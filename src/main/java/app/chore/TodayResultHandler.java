package app.chore;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.Pair;
import kotlin.text.StringsKt;

/** DictateActivity's result: its "text" opens the confirm screen as a voice task. */
public final class TodayResultHandler implements ActivityResultCallback<ActivityResult> {
    public final TodayFragment fragment;

    public TodayResultHandler(TodayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        String text = data.getStringExtra("text");
        if (text == null || StringsKt.isBlank(text)) {
            return;
        }
        fragment.startConfirmActivity(new Pair<>("shared_text", text), new Pair<>("source", "voice"));
    }
}
