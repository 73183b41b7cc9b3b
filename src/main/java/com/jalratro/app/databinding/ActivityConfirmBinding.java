package com.jalratro.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.jalratro.app.R;

public final class ActivityConfirmBinding implements ViewBinding {
  public final LinearLayout root;

  public final TextView tvHead;

  public final TextView tvSourceChip;

  public final TextView tvWhen;

  public final TextView tvLeaveHint;

  public final EditText etRaw;

  public final EditText etTitle;

  public final EditText etPlace;

  public final EditText etBring;

  public final EditText etTravel;

  public final EditText etRemind;

  public final TextView tvRecurLabel;

  public final Spinner spRecur;

  public final LinearLayout llKinds;

  public final LinearLayout llAssignees;

  public final MaterialButton btnBack;

  public final MaterialButton btnReparse;

  public final MaterialButton btnPickDate;

  public final MaterialButton btnPickTime;

  public final MaterialButton btnSave;

  public final MaterialButton btnDrop;

  public ActivityConfirmBinding(LinearLayout root, TextView tvHead, TextView tvSourceChip, TextView tvWhen, TextView tvLeaveHint, EditText etRaw, EditText etTitle, EditText etPlace, EditText etBring, EditText etTravel, EditText etRemind, TextView tvRecurLabel, Spinner spRecur, LinearLayout llKinds, LinearLayout llAssignees, MaterialButton btnBack, MaterialButton btnReparse, MaterialButton btnPickDate, MaterialButton btnPickTime, MaterialButton btnSave, MaterialButton btnDrop) {
    this.root = root;
    this.tvHead = tvHead;
    this.tvSourceChip = tvSourceChip;
    this.tvWhen = tvWhen;
    this.tvLeaveHint = tvLeaveHint;
    this.etRaw = etRaw;
    this.etTitle = etTitle;
    this.etPlace = etPlace;
    this.etBring = etBring;
    this.etTravel = etTravel;
    this.etRemind = etRemind;
    this.tvRecurLabel = tvRecurLabel;
    this.spRecur = spRecur;
    this.llKinds = llKinds;
    this.llAssignees = llAssignees;
    this.btnBack = btnBack;
    this.btnReparse = btnReparse;
    this.btnPickDate = btnPickDate;
    this.btnPickTime = btnPickTime;
    this.btnSave = btnSave;
    this.btnDrop = btnDrop;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static ActivityConfirmBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tvHead;
      TextView tvHead = ViewBindings.findChildViewById(rootView, id);
      if (tvHead == null) {
        break missingId;
      }

      id = R.id.tvSourceChip;
      TextView tvSourceChip = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceChip == null) {
        break missingId;
      }

      id = R.id.tvWhen;
      TextView tvWhen = ViewBindings.findChildViewById(rootView, id);
      if (tvWhen == null) {
        break missingId;
      }

      id = R.id.tvLeaveHint;
      TextView tvLeaveHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLeaveHint == null) {
        break missingId;
      }

      id = R.id.etRaw;
      EditText etRaw = ViewBindings.findChildViewById(rootView, id);
      if (etRaw == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.etPlace;
      EditText etPlace = ViewBindings.findChildViewById(rootView, id);
      if (etPlace == null) {
        break missingId;
      }

      id = R.id.etBring;
      EditText etBring = ViewBindings.findChildViewById(rootView, id);
      if (etBring == null) {
        break missingId;
      }

      id = R.id.etTravel;
      EditText etTravel = ViewBindings.findChildViewById(rootView, id);
      if (etTravel == null) {
        break missingId;
      }

      id = R.id.etRemind;
      EditText etRemind = ViewBindings.findChildViewById(rootView, id);
      if (etRemind == null) {
        break missingId;
      }

      id = R.id.tvRecurLabel;
      TextView tvRecurLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecurLabel == null) {
        break missingId;
      }

      id = R.id.spRecur;
      Spinner spRecur = ViewBindings.findChildViewById(rootView, id);
      if (spRecur == null) {
        break missingId;
      }

      id = R.id.llKinds;
      LinearLayout llKinds = ViewBindings.findChildViewById(rootView, id);
      if (llKinds == null) {
        break missingId;
      }

      id = R.id.llAssignees;
      LinearLayout llAssignees = ViewBindings.findChildViewById(rootView, id);
      if (llAssignees == null) {
        break missingId;
      }

      id = R.id.btnBack;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnReparse;
      MaterialButton btnReparse = ViewBindings.findChildViewById(rootView, id);
      if (btnReparse == null) {
        break missingId;
      }

      id = R.id.btnPickDate;
      MaterialButton btnPickDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDate == null) {
        break missingId;
      }

      id = R.id.btnPickTime;
      MaterialButton btnPickTime = ViewBindings.findChildViewById(rootView, id);
      if (btnPickTime == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnDrop;
      MaterialButton btnDrop = ViewBindings.findChildViewById(rootView, id);
      if (btnDrop == null) {
        break missingId;
      }

      return new ActivityConfirmBinding((LinearLayout) rootView, tvHead, tvSourceChip, tvWhen, tvLeaveHint, etRaw, etTitle, etPlace, etBring, etTravel, etRemind, tvRecurLabel, spRecur, llKinds, llAssignees, btnBack, btnReparse, btnPickDate, btnPickTime, btnSave, btnDrop);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: " + resourceName);
  }
}
