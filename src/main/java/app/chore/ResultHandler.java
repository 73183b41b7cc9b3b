package app.chore;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.jalratro.app.core.Ai;

/** Picked-image result of the today screen: the image is read to text by Ai, then TodayTextCallback takes it on. */
public final class ResultHandler implements ActivityResultCallback<Uri> {
    public final int kind;
    public final TodayFragment fragment;

    public ResultHandler(int kind, TodayFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        // A null uri means the picker was closed without a choice.
        if (uri == null) {
            return;
        }
        Ai.INSTANCE.recognizeImage(fragment.requireContext(), uri, new TodayTextCallback(fragment));
    }
}
