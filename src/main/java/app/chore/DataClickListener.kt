/*
 * Handles the three buttons of the settings data section, chosen by the action code given at
 * construction. Code 0 hands off to the owner fragment's listener-settings opener. Code 1
 * serialises every member and task in Store into one JSON text and writes it to a backup file,
 * falling back to the clipboard if the write fails. Any other code counts the demo tasks and, if
 * there are any, asks for confirmation in a dialog whose positive button delegates to
 * ClearDemoListener with that count.
 */
package app.chore

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.jalratro.app.core.Store
import com.jalratro.app.util.Analytics
import java.io.File

/** 数据区——授权、导出、清示例。 */
class DataClickListener(private val owner: SettingsFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> owner.openListenerSettings()

            // 导出成 json。
            1 -> {
                // The event records only the two list sizes, read before the JSON is built.
                Analytics.track(
                    "data_export",
                    mapOf("tasks" to Store.tasks.size, "members" to Store.members.size)
                )
                // The JSON is assembled by hand: each item's toJson() text is joined with commas
                // inside a members array and a tasks array, with tasks one per line. For example,
                // no members and two tasks A and B give {"members":[],"tasks":[\nA,\nB\n]}.
                val json = buildString {
                    append("{\"members\":[")
                    append(Store.members.joinToString(",") { it.toJson().toString() })
                    append("],\"tasks\":[\n")
                    append(Store.tasks.joinToString(",\n") { it.toJson().toString() })
                    append("\n]}")
                }
                // The file name is fixed, so each export overwrites the previous backup in the
                // app's external files directory.
                val out = File(owner.requireContext().getExternalFilesDir(null), "jalratro-backup.json")
                // runCatching routes any exception thrown by the write into onFailure, so an I/O
                // error ends in the clipboard copy instead of propagating out of the click.
                runCatching { out.writeText(json) }
                    .onSuccess {
                        Toast.makeText(
                            owner.requireContext(),
                            "已导出到\n" + out.absolutePath,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // 写文件失败就塞剪贴板，至少能粘出去
                    .onFailure {
                        (owner.requireContext().getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as ClipboardManager).setPrimaryClip(
                            ClipData.newPlainText(
                                "jalratro",
                                json
                            )
                        )
                        Toast.makeText(
                            owner.requireContext(),
                            "已复制到剪贴板",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }

            // 清示例。
            else -> {
                // Store.demoCount() is read once, and the same n goes into the dialog message and
                // into ClearDemoListener; a count of 0 stops at the toast and no dialog is shown.
                val n = Store.demoCount()
                if (n == 0) {
                    Toast.makeText(
                        owner.requireContext(),
                        "没有示例数据了",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    AlertDialog.Builder(owner.requireContext())
                        .setTitle("移除内置示例事项？")
                        .setMessage(
                            "这 " + n + " 条是装机自带的演示数据（标签写着「示例」），移除不影响你自己记的事项。"
                        )
                        .setPositiveButton(
                            "移除",
                            ClearDemoListener(owner, n)
                        )
                        .setNegativeButton(
                            "取消",
                            null
                        )
                        .show()
                }
            }
        }
    }
}
