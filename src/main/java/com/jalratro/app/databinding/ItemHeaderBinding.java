package com.jalratro.app.databinding;

import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

public final class ItemHeaderBinding implements ViewBinding {
  public final TextView rootView;

  public final TextView tvHeader;

  public ItemHeaderBinding(TextView rootView, TextView tvHeader) {
    this.rootView = rootView;
    this.tvHeader = tvHeader;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
