package com.jalratro.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import app.chore.ChoreFragment
import app.chore.DialogClickListener
import app.chore.FamilyFragment
import app.chore.MainMenuClickListener
import app.chore.SettingsFragment
import app.chore.TodayFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalratro.app.R
import com.jalratro.app.core.NoticeLog
import com.jalratro.app.core.Splitter
import com.jalratro.app.core.Store

/**
 * 主界面：顶栏 + 底部四个标签（今天 / 家务 / 家人 / 我的）。
 * 也是系统「分享」的入口：文字进确认卡（多条则进批量确认），图片进确认卡走截图识别。
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Store.init(this)
        NoticeLog.init(this)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNav)
        toolbar.inflateMenu(R.menu.main_toolbar)
        // 顶栏菜单和底部标签共用一个监听器
        val menuListener = MainMenuClickListener(this)
        toolbar.setOnMenuItemClickListener(menuListener)
        bottomNav.setOnItemSelectedListener(menuListener)

        // After a configuration change the FragmentManager restores the shown tab itself, and the
        // share intent was already handled the first time.
        if (savedInstanceState == null) {
            showTab(R.id.tab_today)
            handleShare(intent)
        }

        // 授权还在、服务却没连上：多半是被系统杀了，提示去自检
        val granted = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)
        if (granted && !NoticeLog.connected()) {
            AlertDialog.Builder(this)
                .setTitle("通知监听被系统停掉了")
                .setMessage("通知使用权还在，但监听服务没有运行，新通知暂时记不下来。去自检页点「重新连接」试试。")
                .setPositiveButton("去自检", DialogClickListener(0, this))
                .setNegativeButton("稍后", null)
                .show()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleShare(intent)
    }

    /** 切换底部标签对应的页面；未知 id 返回 false。 */
    fun showTab(itemId: Int): Boolean {
        val fragment: Fragment = when (itemId) {
            R.id.tab_today -> TodayFragment()
            R.id.tab_chore -> ChoreFragment()
            R.id.tab_family -> FamilyFragment()
            R.id.tab_mine -> SettingsFragment()
            else -> return false
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
        return true
    }

    /** 处理别的 App 分享过来的文字或图片。 */
    private fun handleShare(intent: Intent?) {
        if (intent == null || intent.action != Intent.ACTION_SEND) return
        val type = intent.type.orEmpty()
        if (type.startsWith("image/")) {
            val uri = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java) ?: return
            startActivity(
                Intent(this, ConfirmActivity::class.java)
                    .putExtra("image_uri", uri.toString())
                    .putExtra("source", "photo")
            )
            return
        }
        val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
        if (text.isNullOrBlank()) return
        // 一段里拆得出多件事时走批量确认
        if (Splitter.INSTANCE.isBatch(text)) {
            startActivity(Intent(this, BatchConfirmActivity::class.java).putExtra("shared_text", text))
        } else {
            startActivity(
                Intent(this, ConfirmActivity::class.java)
                    .putExtra("shared_text", text)
                    .putExtra("source", "share")
            )
        }
    }
}
