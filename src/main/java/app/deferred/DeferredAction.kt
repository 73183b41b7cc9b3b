package app.deferred

import android.graphics.Typeface
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import app.chore.TodayFragment
import com.jalratro.app.core.Extractor
import com.jalratro.app.core.Store
import com.jalratro.app.ui.ConfirmActivity

/**
 * 按 [kind] 分派的延迟动作。
 *
 * kind 取值：
 * - [KIND_LOAD_FONT]      字体加载完成后通知 FontCallback
 * - [KIND_INJECT_TEXT]    文本写入 ConfirmActivity 输入框并解析
 * - 其他                  把识别出的文字交给 TodayFragment
 */
class DeferredAction(
    val payload: Any,
    val kind: Int,
    val anchor: Any
) : Runnable {
    /**
     * Each branch casts payload and anchor to the types its kind expects, so a mismatched pair
     * fails with ClassCastException only when run executes.
     */
    override fun run() {
        when (kind) {
            KIND_LOAD_FONT -> {
                (payload as ResourcesCompat.FontCallback).onFontRetrieved(anchor as Typeface)
            }
            KIND_INJECT_TEXT -> {
                val activity = payload as ConfirmActivity
                val text = anchor as String
                // The text is written to etRaw before the blank check, so an empty result still
                // clears the field.
                activity.b.etRaw.setText(text)
                if (!text.isBlank()) {
                    // Non-blank text gets an immediate local parse, and then the same text goes to
                    // refineWithAi.
                    activity.applyDraft(
                        Extractor.parse(text, Store.members, Store.travel(), Store.remindBefore())
                    )
                    activity.refineWithAi(text)
                } else {
                    Toast.makeText(activity, "没认出文字，手动改一下即可", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // The roles are swapped here: payload carries the text and anchor carries the
                // fragment.
                val text = payload as String
                val f = anchor as TodayFragment
                // Whitespace-only text counts as blank, so it shows the toast instead of opening
                // the confirm screen.
                if (text.isBlank()) {
                    Toast.makeText(f.requireContext(), "没认出文字，试试手动输入", Toast.LENGTH_SHORT).show()
                } else {
                    f.startConfirmActivity(
                        "shared_text" to text,
                        "source" to "photo"
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Any value other than these two constants reaches the fragment branch.
         */
        const val KIND_LOAD_FONT = 0
        const val KIND_INJECT_TEXT = 1
    }
}
