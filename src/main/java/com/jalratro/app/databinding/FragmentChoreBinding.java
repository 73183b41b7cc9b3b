package com.jalratro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jalratro.app.R;

public final class FragmentChoreBinding implements ViewBinding {
  public final LinearLayout root;

  public final TextView tvFairIndex;

  public final TextView tvFairNote;

  public final LinearLayout llBars;

  public final TextView tvChoreEmpty;

  public final RecyclerView rvChores;

  public FragmentChoreBinding(LinearLayout root, TextView tvFairIndex, TextView tvFairNote, LinearLayout llBars, TextView tvChoreEmpty, RecyclerView rvChores) {
    this.root = root;
    this.tvFairIndex = tvFairIndex;
    this.tvFairNote = tvFairNote;
    this.llBars = llBars;
    this.tvChoreEmpty = tvChoreEmpty;
    this.rvChores = rvChores;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static FragmentChoreBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.fragment_chore, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.tvFairIndex;
      TextView tvFairIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvFairIndex == null) {
        break missingId;
      }

      id = R.id.tvFairNote;
      TextView tvFairNote = ViewBindings.findChildViewById(rootView, id);
      if (tvFairNote == null) {
        break missingId;
      }

      id = R.id.llBars;
      LinearLayout llBars = ViewBindings.findChildViewById(rootView, id);
      if (llBars == null) {
        break missingId;
      }

      id = R.id.tvChoreEmpty;
      TextView tvChoreEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvChoreEmpty == null) {
        break missingId;
      }

      id = R.id.rvChores;
      RecyclerView rvChores = ViewBindings.findChildViewById(rootView, id);
      if (rvChores == null) {
        break missingId;
      }

      return new FragmentChoreBinding((LinearLayout) rootView, tvFairIndex, tvFairNote, llBars, tvChoreEmpty, rvChores);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: " + resourceName);
  }
}
