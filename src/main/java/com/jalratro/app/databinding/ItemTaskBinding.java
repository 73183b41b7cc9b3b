package com.jalratro.app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;

public final class ItemTaskBinding implements ViewBinding {
  public final MaterialCardView rootView;

  public final ImageButton btnDone;

  public final TextView tvMeta;

  public final TextView tvTags;

  public final TextView tvTitle;

  public final View vBar;

  public ItemTaskBinding(MaterialCardView rootView, ImageButton btnDone, TextView tvMeta, TextView tvTags, TextView tvTitle, View vBar) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.tvMeta = tvMeta;
    this.tvTags = tvTags;
    this.tvTitle = tvTitle;
    this.vBar = vBar;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }
}
