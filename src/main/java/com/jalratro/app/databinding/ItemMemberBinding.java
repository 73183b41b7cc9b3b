package com.jalratro.app.databinding;

import android.widget.ImageButton;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;

public final class ItemMemberBinding implements ViewBinding {
  public final MaterialCardView root;

  public final ImageButton btnDel;

  public final TextView tvAvatar;

  public final TextView tvLoad;

  public final TextView tvName;

  public final TextView tvRole;

  public ItemMemberBinding(MaterialCardView root, ImageButton btnDel, TextView tvAvatar, TextView tvLoad, TextView tvName, TextView tvRole) {
    this.root = root;
    this.btnDel = btnDel;
    this.tvAvatar = tvAvatar;
    this.tvLoad = tvLoad;
    this.tvName = tvName;
    this.tvRole = tvRole;
  }

  @Override
  public MaterialCardView getRoot() {
    return root;
  }
}
