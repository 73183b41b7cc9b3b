/*
 * Handles the help page buttons by action code. Code 0 finishes the help activity. Any other code
 * puts the contact email on the clipboard as plain text labelled "email" and shows a short toast
 * repeating the address.
 */
package app.chore

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.jalratro.app.ui.HelpActivity

/**
 * 帮助页。
 *   0——关页面。
 *   其余——把联系邮箱复制到剪贴板。
 */
class HelpClickListener(private val activity: HelpActivity, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> activity.finish()

            else -> (activity.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText("email", "feedback@mail.example")
            )
                .also {
                    Toast.makeText(
                        activity,
                        "已复制：feedback@mail.example",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }
}
