/*
 * Routes the home page buttons by action code. Code 0 launches the dictation screen through the
 * owner fragment's noticeLauncher, so the result returns to that fragment. Code 1 reads clipboard
 * text and passes it to the confirm screen, tagged with source "manual". Any other code sets the
 * notification-listener flag in Store and opens the system listener settings.
 */
package app.chore

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.jalratro.app.core.Store
import com.jalratro.app.ui.DictateActivity

/** 首页上那几个按钮。 */
class HomeClickListener(private val owner: TodayFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // 跳语音输入。
            0 -> owner.noticeLauncher.launch(Intent(owner.requireContext(), DictateActivity::class.java))

            // 粘贴——读剪贴板里的文字。
            1 -> {
                val cm = owner.requireContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first clip item is read. A missing clip or item becomes an empty
                // string, which the blank check then turns into the toast. coerceToText also
                // converts non-text items, such as URIs, into text.
                val text = cm.primaryClip?.getItemAt(0)?.coerceToText(owner.requireContext())?.toString().orEmpty()
                if (text.isBlank()) {
                    Toast.makeText(
                        owner.requireContext(),
                        "剪贴板里没有文字",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    owner.startConfirmActivity("shared_text" to text, "source" to "manual")
                }
            }

            // 自动记——跳去系统授权页。
            else -> {
                // The flag is stored before the user has granted anything on the settings page.
                Store.setNlsEnabled(true)
                owner.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
        }
    }
}
