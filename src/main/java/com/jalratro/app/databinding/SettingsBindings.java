package com.jalratro.app.databinding;

import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class SettingsBindings implements ViewBinding {
  public final ScrollView root;

  public final MaterialButton btnClear;

  public final MaterialButton btnClearDemo;

  public final MaterialButton btnEditPackages;

  public final MaterialButton btnExport;

  public final MaterialButton btnListenerSettings;

  public final MaterialButton btnNoticeCheck;

  public final EditText etRemindBefore;

  public final EditText etTravel;

  public final MaterialSwitch swAi;

  public final MaterialSwitch swAuto;

  public final MaterialSwitch swListen;

  public final MaterialSwitch swStats;

  public final TextView tvListenStatus;

  public final TextView tvPackages;

  public final TextView tvVersion;

  public SettingsBindings(ScrollView root, MaterialButton btnClear, MaterialButton btnClearDemo, MaterialButton btnEditPackages, MaterialButton btnExport, MaterialButton btnListenerSettings, MaterialButton btnNoticeCheck, EditText etRemindBefore, EditText etTravel, MaterialSwitch swAi, MaterialSwitch swAuto, MaterialSwitch swListen, MaterialSwitch swStats, TextView tvListenStatus, TextView tvPackages, TextView tvVersion) {
    this.root = root;
    this.btnClear = btnClear;
    this.btnClearDemo = btnClearDemo;
    this.btnEditPackages = btnEditPackages;
    this.btnExport = btnExport;
    this.btnListenerSettings = btnListenerSettings;
    this.btnNoticeCheck = btnNoticeCheck;
    this.etRemindBefore = etRemindBefore;
    this.etTravel = etTravel;
    this.swAi = swAi;
    this.swAuto = swAuto;
    this.swListen = swListen;
    this.swStats = swStats;
    this.tvListenStatus = tvListenStatus;
    this.tvPackages = tvPackages;
    this.tvVersion = tvVersion;
  }

  @Override
  public ScrollView getRoot() {
    return root;
  }
}
