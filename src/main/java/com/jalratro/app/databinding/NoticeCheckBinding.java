package com.jalratro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.jalratro.app.R;

/** View binding for layout activity_notice_check (the notice self-check screen). */
public final class NoticeCheckBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView tvStatus;
    public final TextView tvConclusion;
    public final MaterialButton btnReconnect;
    public final MaterialButton btnListenerSettings;
    public final MaterialButton btnSelfTest;
    public final MaterialButton btnBattery;
    public final MaterialSwitch swLoose;
    public final TextView tvCounts;
    public final MaterialButton btnWechatTest;
    public final MaterialButton btnResetCounts;
    public final TextView tvRecent;
    public final MaterialButton btnCopyDiag;

    private NoticeCheckBinding(ScrollView root, TextView tvStatus, TextView tvConclusion,
            MaterialButton btnReconnect, MaterialButton btnListenerSettings,
            MaterialButton btnSelfTest, MaterialButton btnBattery, MaterialSwitch swLoose,
            TextView tvCounts, MaterialButton btnWechatTest, MaterialButton btnResetCounts,
            TextView tvRecent, MaterialButton btnCopyDiag) {
        this.root = root;
        this.tvStatus = tvStatus;
        this.tvConclusion = tvConclusion;
        this.btnReconnect = btnReconnect;
        this.btnListenerSettings = btnListenerSettings;
        this.btnSelfTest = btnSelfTest;
        this.btnBattery = btnBattery;
        this.swLoose = swLoose;
        this.tvCounts = tvCounts;
        this.btnWechatTest = btnWechatTest;
        this.btnResetCounts = btnResetCounts;
        this.tvRecent = tvRecent;
        this.btnCopyDiag = btnCopyDiag;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }

    public static NoticeCheckBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_notice_check, null, false));
    }

    public static NoticeCheckBinding bind(View rootView) {
        return new NoticeCheckBinding(
                (ScrollView) rootView,
                find(rootView, R.id.tvStatus),
                find(rootView, R.id.tvConclusion),
                find(rootView, R.id.btnReconnect),
                find(rootView, R.id.btnListenerSettings),
                find(rootView, R.id.btnSelfTest),
                find(rootView, R.id.btnBattery),
                find(rootView, R.id.swLoose),
                find(rootView, R.id.tvCounts),
                find(rootView, R.id.btnWechatTest),
                find(rootView, R.id.btnResetCounts),
                find(rootView, R.id.tvRecent),
                find(rootView, R.id.btnCopyDiag));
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
