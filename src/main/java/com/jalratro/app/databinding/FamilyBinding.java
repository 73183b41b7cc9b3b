package com.jalratro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.jalratro.app.R;

public final class FamilyBinding implements ViewBinding {
  public final LinearLayout root;

  public final RecyclerView rvMembers;

  public final MaterialButton btnAddMember;

  public FamilyBinding(LinearLayout root, RecyclerView rvMembers, MaterialButton btnAddMember) {
    this.root = root;
    this.rvMembers = rvMembers;
    this.btnAddMember = btnAddMember;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static FamilyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.fragment_family, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.rvMembers;
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      id = R.id.btnAddMember;
      MaterialButton btnAddMember = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMember == null) {
        break missingId;
      }

      return new FamilyBinding((LinearLayout) rootView, rvMembers, btnAddMember);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: " + resourceName);
  }
}
