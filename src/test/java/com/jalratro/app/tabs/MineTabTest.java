/*
 * Covers the 我的 settings tab. Its text fields and switches write straight into Store and
 * Analytics. The tab also has a watched-package editor dialog, export, clear-demo and clear-all
 * buttons, and a one-line summary of watched packages. setUp empties the store and revokes
 * listener access, so each test starts with the status shown as off.
 */
package com.jalratro.app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalratro.app.R;
import com.jalratro.app.core.Store;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.ui.MainActivity;
import com.jalratro.app.util.Analytics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab (issue 7): settings that persist, the watched-apps editor and the data buttons. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void setUp() {
        TabsHelper.emptyStore();
        // Without listener access the status line reads 未开启.
        TabsHelper.listenerAccess(false);
    }

    @Test
    public void settingsPersist() {
        Store.INSTANCE.setWatched(Collections.singleton("com.tencent.mm"));
        // This package is installed only after the tab opens, yet it shows up in the editor, so
        // the list is built when the dialog opens.
        PackageInfo sms = new PackageInfo();
        sms.packageName = "com.android.mms";
        sms.applicationInfo = new ApplicationInfo();
        sms.applicationInfo.packageName = "com.android.mms";
        MainActivity a = TabsHelper.openTab(R.id.tab_mine);
        shadowOf(a.getPackageManager()).installPackage(sms);
        assertEquals("未开启（点下方按钮开启）", TabsHelper.text(a, R.id.tvListenStatus));

        EditText remind = a.findViewById(R.id.etRemindBefore);
        // Each edit is saved at once; the non-number abc leaves the stored 15 unchanged.
        remind.setText("15");
        assertEquals(15, Store.INSTANCE.remindBefore());
        remind.setText("abc");
        assertEquals(15, Store.INSTANCE.remindBefore());
        ((EditText) a.findViewById(R.id.etTravel)).setText("25");
        assertEquals(25, Store.INSTANCE.travel());

        // Switch states start from whatever Store and Analytics hold, so each check only asserts a
        // flip.
        boolean auto = Store.INSTANCE.autoAdd();
        boolean stats = Analytics.INSTANCE.isEnabled();
        boolean ai = Store.INSTANCE.aiEnhance();
        TabsHelper.click(a, R.id.swAuto);
        TabsHelper.click(a, R.id.swStats);
        TabsHelper.click(a, R.id.swAi);
        assertEquals(!auto, Store.INSTANCE.autoAdd());
        assertEquals(!stats, Analytics.INSTANCE.isEnabled());
        assertEquals(!ai, Store.INSTANCE.aiEnhance());

        // 编辑监听名单: untick 微信 (item 0), tick the installed SMS app (the last item).
        TabsHelper.click(a, R.id.btnEditPackages);
        ListView items = TabsHelper.latestDialog().getListView();
        // Each item reads label, package in brackets, and a marker for SMS apps.
        assertEquals("短信（com.android.mms） — 短信应用", items.getItemAtPosition(items.getCount() - 1));
        assertTrue(items.isItemChecked(0));
        // Item 0 is the watched package set above, so this click unticks it; the last click ticks
        // the SMS app.
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(items.getCount() - 1);
        TabsHelper.confirm(a);
        assertEquals(Collections.singleton("com.android.mms"), Store.INSTANCE.watched());
        // The toast counts the SMS apps in the saved set, and the summary marks that SMS is
        // included.
        assertEquals("已保存，含 1 个短信应用", ShadowToast.getTextOfLatestToast());
        assertEquals("当前监听：短信（含短信）", TabsHelper.text(a, R.id.tvPackages));

        // Pressing the listen switch opens the system notification-listener settings.
        TabsHelper.click(a, R.id.swListen);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void exportClearDemoAndClearAll() throws Exception {
        TabsHelper.member("爸爸", "家长");
        // Demo tasks are created with the true flag and no assignee; 体检 is the only ordinary task.
        TabsHelper.task("示例：交物业费", TaskKind.PAYMENT, "", 2, true);
        TabsHelper.task("示例：大扫除", TaskKind.HOUSEHOLD, "", 2, true);
        TabsHelper.task("体检", TaskKind.MEDICAL, "", 2, false);
        MainActivity a = TabsHelper.openTab(R.id.tab_mine);

        TabsHelper.click(a, R.id.btnExport);
        // Export writes jalratro-backup.json into the app's external files directory and names the
        // full path in the toast.
        File out = new File(a.getExternalFilesDir(null), "jalratro-backup.json");
        assertEquals("已导出到\n" + out.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        JSONObject json = new JSONObject(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals("爸爸", json.getJSONArray("members").getJSONObject(0).getString("name"));
        // All three tasks are exported, demo ones included.
        assertEquals(3, json.getJSONArray("tasks").length());

        TabsHelper.click(a, R.id.btnClearDemo);
        TabsHelper.confirm(a);
        // Clear-demo removes only the two demo tasks and reports the count.
        assertEquals("已移除 2 条示例", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.INSTANCE.getTasks().size());
        assertEquals("体检", Store.INSTANCE.getTasks().get(0).getTitle());
        // With no demo left, the toast appears without a confirmation dialog.
        TabsHelper.click(a, R.id.btnClearDemo);
        assertEquals("没有示例数据了", ShadowToast.getTextOfLatestToast());

        // Clear-all empties members as well as tasks.
        TabsHelper.click(a, R.id.btnClear);
        TabsHelper.confirm(a);
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.INSTANCE.getTasks().isEmpty());
        assertTrue(Store.INSTANCE.getMembers().isEmpty());
    }

    @Test
    public void watchedSummaryCapsAtEightLabelsAndFlagsSms() {
        // Two SMS packages plus ten apps added in descending order; the summary sorts labels, so
        // pkg.app0 comes first.
        LinkedHashSet<String> many = new LinkedHashSet<>(Arrays.asList("com.android.mms", "com.vivo.mms"));
        for (int i = 9; i >= 0; i--) many.add("pkg.app" + i);
        Store.INSTANCE.setWatched(many);
        MainActivity a = TabsHelper.openTab(R.id.tab_mine);
        // Two SMS packages share one label: 11 labels, sorted, the first 8 shown.
        assertEquals("当前监听：pkg.app0、pkg.app1、pkg.app2、pkg.app3、pkg.app4、pkg.app5、pkg.app6、pkg.app7 等 11 个（含短信）",
                TabsHelper.text(a, R.id.tvPackages));

        // The two known packages show their labels, in the same order whatever the HashSet yields.
        Store.INSTANCE.setWatched(new HashSet<>(Arrays.asList("com.tencent.mobileqq", "com.tencent.mm")));
        TabsHelper.selectTab(a, R.id.tab_mine);
        assertEquals("当前监听：QQ、微信（不含短信）", TabsHelper.text(a, R.id.tvPackages));

        // An empty set shows the 未选择 placeholder and no SMS.
        Store.INSTANCE.setWatched(Collections.emptySet());
        TabsHelper.selectTab(a, R.id.tab_mine);
        assertEquals("当前监听：（未选择）（不含短信）", TabsHelper.text(a, R.id.tvPackages));
    }
}
