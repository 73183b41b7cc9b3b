package com.jalratro.app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;

public final class FragmentTodayBinding implements ViewBinding {
  public final LinearLayout root;

  public final TextView btnHint;

  public final MaterialCardView cardHint;

  public final TextView chipManual;

  public final TextView chipPaste;

  public final TextView chipShot;

  public final TextView chipVoice;

  public final LinearLayout llEmpty;

  public final RecyclerView rvTasks;

  public final TextView tvDate;

  public final TextView tvSubtitle;

  public FragmentTodayBinding(LinearLayout root, TextView btnHint, MaterialCardView cardHint, TextView chipManual, TextView chipPaste, TextView chipShot, TextView chipVoice, LinearLayout llEmpty, RecyclerView rvTasks, TextView tvDate, TextView tvSubtitle) {
    this.root = root;
    this.btnHint = btnHint;
    this.cardHint = cardHint;
    this.chipManual = chipManual;
    this.chipPaste = chipPaste;
    this.chipShot = chipShot;
    this.chipVoice = chipVoice;
    this.llEmpty = llEmpty;
    this.rvTasks = rvTasks;
    this.tvDate = tvDate;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
