package com.jalratro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalratro.app.R;

/** View binding for layout activity_dictate (the voice input screen). */
public final class ActivityDictateBinding implements ViewBinding {
    public final LinearLayout root;
    public final EditText etText;
    public final MaterialButton btnMic;
    public final MaterialButton btnDone;

    private ActivityDictateBinding(LinearLayout root, EditText etText, MaterialButton btnMic,
            MaterialButton btnDone) {
        this.root = root;
        this.etText = etText;
        this.btnMic = btnMic;
        this.btnDone = btnDone;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ActivityDictateBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_dictate, null, false));
    }

    public static ActivityDictateBinding bind(View rootView) {
        return new ActivityDictateBinding(
                (LinearLayout) rootView,
                find(rootView, R.id.etText),
                find(rootView, R.id.btnMic),
                find(rootView, R.id.btnDone));
    }

    /** Looks a child up by id and fails with the id's name when the layout lacks it. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View rootView, int id) {
        View view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return (T) view;
    }
}
