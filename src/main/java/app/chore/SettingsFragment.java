/*
 * Settings screen fragment that builds its own view binding, wires each control to a listener
 * class chosen by an action code, and keeps the controls in step with shared state. onCreateView
 * binds all required views or throws. onViewCreated initialises the notice log, attaches the
 * listeners and does a first refresh. onResume refreshes again so changes made in system settings
 * pages show on return. refresh copies listener permission, Store values and the analytics state
 * into the controls, and onDestroyView drops the binding so a late refresh does nothing.
 */
package app.chore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.jalratro.app.R;
import com.jalratro.app.core.Ai;
import com.jalratro.app.core.NoticeLog;
import com.jalratro.app.core.Store;
import com.jalratro.app.util.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import com.jalratro.app.databinding.SettingsBindings;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Outside code holding it as a Refreshable can trigger refresh at any point in its lifecycle;
 * refresh returns early when there is no view.
 */
public final class SettingsFragment extends Fragment implements Refreshable {

    /**
     * Assigned only in onCreateView and nulled in onDestroyView; onViewCreated uses it without a
     * null check.
     */
    public SettingsBindings binding;

    /** refresh() 执行期间为 true。 */
    public boolean refreshing;

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing here picks up permission or battery changes made while the user was on
        // another screen.
        refresh();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Initialised with the context before the refresh below, which asks NoticeLog whether the
        // listener is connected.
        NoticeLog.INSTANCE.init(requireContext());

        // The numeric codes pick which branch of the shared listener classes handles each control,
        // so they must match those classes.
        binding.swListen.setOnCheckedChangeListener(new SwitchChangeListener(0, this));
        binding.btnListenerSettings.setOnClickListener(new DataClickListener(this, 0));
        binding.btnNoticeCheck.setOnClickListener(new SettingsClickListener(this, 0));
        binding.swAuto.setOnCheckedChangeListener(new SettingsSwitchListener(this, 0));
        binding.btnEditPackages.setOnClickListener(new SettingsClickListener(this, 1));
        binding.swAi.setOnCheckedChangeListener(new SettingsSwitchListener(this, 1));
        binding.swStats.setOnCheckedChangeListener(new SwitchChangeListener(1, this));
        binding.etRemindBefore.addTextChangedListener(new IntTextWatcher(RemindBeforeSetter.INSTANCE));
        binding.etTravel.addTextChangedListener(new IntTextWatcher(TravelSetter.INSTANCE));
        binding.btnExport.setOnClickListener(new DataClickListener(this, 1));
        binding.btnClear.setOnClickListener(new SettingsClickListener(this, 2));
        binding.btnClearDemo.setOnClickListener(new DataClickListener(this, 2));

        binding.tvVersion.setText("版本 1.3.2（9）· 数据只在本机");

        refresh();
    }

    /** 打开系统「通知使用权」设置页。 */
    public final void openListenerSettings() {
        try {
            // Any failure to launch the settings page falls back to a long toast with manual
            // directions.
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (Throwable t) {
            Toast.makeText(requireContext(), "请到「设置 → 通知 → 通知使用权」开启", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void refresh() {
        // A refresh can arrive after onDestroyView() has cleared the binding; it is then a no-op.
        if (binding == null) return;
        // Raised before the setChecked and setText calls below, which fire the listeners attached
        // in onViewCreated, and lowered again only at the end.
        refreshing = true;
        Context ctx = requireContext();

        // 1) 通知监听状态
        Set<String> enabled = NotificationManagerCompat.getEnabledListenerPackages(ctx);
        boolean granted = enabled.contains(ctx.getPackageName());
        // Connected needs both the permission and a live connection reported by NoticeLog. This
        // gives three states: not granted, granted but stopped, and running.
        boolean connected = granted && NoticeLog.INSTANCE.connected();
        binding.swListen.setChecked(granted);
        binding.tvListenStatus.setText(
                !granted ? "未开启（点下方按钮开启）"
                        : !connected ? "已授权，但监听服务被系统停掉了 —— 点「通知捕获自检」修复"
                        : "已开启 · 消息在本机自动记录");
        // Only the running state gets the ok colour; granted but stopped still shows the danger
        // colour.
        binding.tvListenStatus.setTextColor(ctx.getColor(connected ? R.color.ok : R.color.danger));

        // 2) 自动添加 / AI 增强 / 统计开关
        Store store = Store.INSTANCE;
        binding.swAuto.setChecked(store.autoAdd());
        // The AI switch shows as on only if the stored preference is on and Ai reports it is
        // available.
        binding.swAi.setChecked(store.aiEnhance() && Ai.INSTANCE.available());
        binding.swStats.setChecked(Analytics.INSTANCE.isEnabled());

        // 3) 提醒参数 + 演示数据按钮
        binding.etRemindBefore.setText(String.valueOf(store.remindBefore()));
        binding.etTravel.setText(String.valueOf(store.travel()));
        // The clear-demo button is shown only while the Store counts at least one demo item.
        binding.btnClearDemo.setVisibility(store.demoCount() > 0 ? View.VISIBLE : View.GONE);

        // 4) 当前监听的来源摘要（去重后排序）
        Set<String> watched = store.watched();
        // Pre-sized to the number of watched packages.
        List<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(watched, 10));
        // Several packages can map to the same display name, so names may repeat here.
        for (String p : watched) names.add(Store.INSTANCE.knownName(p));
        // LinkedHashSet drops repeats but keeps first-seen order; for example, [A, B, A] becomes
        // [A, B].
        List<String> dedup = CollectionsKt.toList(new LinkedHashSet<>(names));
        List<String> labels;
        // Zero or one label needs no sorting; otherwise the names are sorted in natural String
        // order.
        if (dedup.size() <= 1) {
            labels = CollectionsKt.toList(dedup);
        } else {
            String[] sorted = dedup.toArray(new String[0]);
            Arrays.sort(sorted);
            labels = ArraysKt.asList(sorted);
        }
        // SMS is tested on the raw package ids, not on the deduplicated names.
        boolean hasSms = watched.stream().anyMatch(Store.INSTANCE::isSms);
        // No labels gives the not-selected text, and more than 8 gives the first 8 plus the total.
        // For example, 11 labels list 8 names followed by a count of 11. Otherwise all labels are
        // joined with the enumeration comma.
        String summary = labels.isEmpty() ? "（未选择）"
                : labels.size() > 8
                ? String.join("、", CollectionsKt.take(labels, 8))
                + " 等 " + labels.size() + " 个"
                : String.join("、", labels);
        binding.tvPackages.setText("当前监听：" + summary + (hasSms ? "（含短信）" : "（不含短信）"));
        // Lowered only after every control is written; the early return above skips both flag
        // changes.
        refreshing = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each required child is looked up in a fixed order, and the first one missing stops the
        // chain and falls through to the exception below.
        int layResId = R.layout.fragment_mine;
        View view = inflater.inflate(layResId, container, false);
        int missingId = R.id.btnClear;
        MaterialButton clear = (MaterialButton) ViewBindings.findChildViewById(view, missingId);
        if (clear != null) {
            missingId = R.id.btnClearDemo;
            MaterialButton demoBtn = (MaterialButton) ViewBindings.findChildViewById(view, missingId);
            if (demoBtn != null) {
                missingId = R.id.btnEditPackages;
                MaterialButton packages = (MaterialButton) ViewBindings.findChildViewById(view, missingId);
                if (packages != null) {
                    missingId = R.id.btnExport;
                    MaterialButton export = (MaterialButton) ViewBindings.findChildViewById(view, missingId);
                    if (export != null) {
                        missingId = R.id.btnListenerSettings;
                        MaterialButton listener = (MaterialButton) ViewBindings.findChildViewById(view, missingId);
                        if (listener != null) {
                            missingId = R.id.btnNoticeCheck;
                            MaterialButton check = (MaterialButton) ViewBindings.findChildViewById(view, missingId);
                            if (check != null) {
                                missingId = R.id.etRemindBefore;
                                EditText remindBefore = (EditText) ViewBindings.findChildViewById(view, missingId);
                                if (remindBefore != null) {
                                    missingId = R.id.etTravel;
                                    EditText travel = (EditText) ViewBindings.findChildViewById(view, missingId);
                                    if (travel != null) {
                                        missingId = R.id.swAi;
                                        MaterialSwitch ai = (MaterialSwitch) ViewBindings.findChildViewById(view, missingId);
                                        if (ai != null) {
                                            missingId = R.id.swAuto;
                                            MaterialSwitch swAuto = (MaterialSwitch) ViewBindings.findChildViewById(view, missingId);
                                            if (swAuto != null) {
                                                missingId = R.id.swListen;
                                                MaterialSwitch swListen = (MaterialSwitch) ViewBindings.findChildViewById(view, missingId);
                                                if (swListen != null) {
                                                    missingId = R.id.swStats;
                                                    MaterialSwitch stats = (MaterialSwitch) ViewBindings.findChildViewById(view, missingId);
                                                    if (stats != null) {
                                                        missingId = R.id.tvListenStatus;
                                                        TextView tvListenStatus = (TextView) ViewBindings.findChildViewById(view, missingId);
                                                        if (tvListenStatus != null) {
                                                            missingId = R.id.tvPackages;
                                                            TextView tvPackages = (TextView) ViewBindings.findChildViewById(view, missingId);
                                                            if (tvPackages != null) {
                                                                missingId = R.id.tvVersion;
                                                                TextView tvVersion = (TextView) ViewBindings.findChildViewById(view, missingId);
                                                                if (tvVersion != null) {
                                                                    // The layout's root must be a ScrollView; any other
                                                                    // root type throws ClassCastException here.
                                                                    ScrollView rootView = (ScrollView) view;
                                                                    // The binding is assigned only once every lookup has
                                                                    // succeeded, so a failed inflate leaves it null.
                                                                    binding = new SettingsBindings(rootView, clear, demoBtn, packages, export,
                                                                            listener, check, remindBefore, travel, ai, swAuto, swListen, stats,
                                                                            tvListenStatus, tvPackages, tvVersion);
                                                                    return rootView;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId still holds the ID of the view that failed the lookup.
        String resourceName = view.getResources().getResourceName(missingId);
        // A missing view means the layout does not match, and the code fails fast with the
        // resource name in its package:id/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Nulling it lets refresh calls that arrive after the view is gone return early instead of
        // touching stale views.
        binding = null;
    }
}
