/*
 * Shows the chore screen: a fairness score with a comment, one proportional bar per member, and a
 * list of chores read from Store. refresh() rebuilds all three from Store each time it runs. It is
 * called once the list is wired up, on every resume, and after a chore is marked done. Marking a
 * chore done goes through the adapter's second callback, which updates Store, cancels and
 * reschedules reminders, logs an event and then refreshes. The view binding exists only between
 * onCreateView and onDestroyView, and refresh does nothing outside that window.
 */
package app.chore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalratro.app.R
import com.jalratro.app.core.Fairness
import com.jalratro.app.core.ReminderScheduler
import com.jalratro.app.core.Store
import com.jalratro.app.model.Task
import com.jalratro.app.util.Analytics
import com.jalratro.app.databinding.FragmentChoreBinding

class ChoreFragment : Fragment(), Refreshable {

    private var _binding: FragmentChoreBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so view code outside that window
     * must check _binding instead.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: TaskAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = TaskAdapter(
            @Suppress("UNCHECKED_CAST") (OpenConfirmLambda(this) as (Task) -> Unit),
            { t ->
                Store.complete(t.id)
                // The finished chore's own reminder is cancelled before the next pending instance,
                // if any, gets a new one below.
                ReminderScheduler.cancel(requireContext(), t.id)
                Analytics.track("task_done", mapOf(
                    "kind" to t.kind.name, "chore" to true, "rotated" to t.rotationList().isNotEmpty(), "via" to "app"
                ))
                // 重复型家务：给同名的下一条待办排提醒
                Store.pending().firstOrNull { it.title == t.title && it.recur.isNotEmpty() }
                    ?.let { ReminderScheduler.schedule(requireContext(), it) }
                // Re-reads Store so the bars, the score and the list all reflect the completion.
                refresh()
                Toast.makeText(requireContext(), "完成，已轮换给下一位", Toast.LENGTH_SHORT).show()
            }
        )
        binding.rvChores.layoutManager = LinearLayoutManager(requireContext())
        binding.rvChores.adapter = adapter
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // 回到家务页时刷新；公平指数按天记一次统计
        refresh()
        // Recomputes the bars separately from refresh, so the logged index comes from the same
        // Store data that refresh has just shown.
        val idx = Fairness.index(Fairness.bars(Store.members, Store.tasks))
        Analytics.trackDaily("fairness", "fairness_view", mapOf("index" to idx))
    }

    /** 刷新公平指数、每人占比横条和家务列表 */
    override fun refresh() {
        // Guards against calls after the view is destroyed, where the binding getter would throw.
        if (_binding == null) return
        val all = Store.chores()

        // 公平指数与评语
        val rows = Fairness.bars(Store.members, Store.tasks)
        val score = Fairness.index(rows)
        binding.tvFairIndex.text = score.toString()
        binding.tvFairNote.text = Fairness.comment(score, rows)
        // 每人占比横条
        binding.llBars.removeAllViews()
        // The widest bar is the member with the largest weight, and the others scale against it;
        // with no rows maxW stays 0.
        val maxW = rows.maxOfOrNull { it.weight } ?: 0.0
        rows.forEach { b ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, 6, 0, 6)
            }
            val name = TextView(requireContext()).apply {
                text = b.name; textSize = 12.5f
                setTextColor(requireContext().getColor(R.color.text_primary))
                width = dpToPx(52)
            }
            val track = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(0, dpToPx(10), 1f)
                setBackgroundColor(requireContext().getColor(R.color.divider))
            }
            // Example: weights 3 and 6 give maxW 6, so the fractions are 0.5 and 1.0; a zero or
            // negative maxW gives 0 for everyone.
            val frac = if (maxW <= 0) 0f else (b.weight / maxW).toFloat()
            val fill = View(requireContext()).apply {
                // The fill and the spacer share the track by layout weight, and each is kept at
                // least 0.02 so neither disappears; a 0 fraction still shows a sliver, and 1.0
                // leaves a 0.02 spacer.
                layoutParams = LinearLayout.LayoutParams(0, dpToPx(10), frac.coerceAtLeast(0.02f))
                setBackgroundColor(b.color)
            }
            val spacer = View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(0, dpToPx(10), (1f - frac).coerceAtLeast(0.02f))
            }
            track.addView(fill); track.addView(spacer)
            val pct = TextView(requireContext()).apply {
                // The percentage is truncated, not rounded: a ratio of 0.337 shows as 33%.
                text = "  ${(b.ratio * 100).toInt()}%"; textSize = 12f
                setTextColor(requireContext().getColor(R.color.text_muted))
                width = dpToPx(48)
            }
            row.addView(name); row.addView(track); row.addView(pct)
            // Tapping a row opens the explanation dialog for that member's bar.
            row.setOnClickListener(RowClickListener(this, 1, b))
            binding.llBars.addView(row)
        }

        // The header row is added only when there are chores, so an empty list shows just the
        // empty-state text.
        val rows2 = mutableListOf<TaskAdapter.ListRow>()
        if (all.isEmpty()) {
            binding.tvChoreEmpty.visibility = View.VISIBLE
            binding.rvChores.visibility = View.GONE
        } else {
            binding.tvChoreEmpty.visibility = View.GONE
            binding.rvChores.visibility = View.VISIBLE
            rows2.add(TaskAdapter.ListRow.HeaderRow("轮换家务 ${all.size} 项"))
            for (t in all) rows2.add(TaskAdapter.ListRow.TaskRow(t))
        }
        // Replaces the adapter's rows in place and rebinds everything.
        adapter.items.clear(); adapter.items.addAll(rows2)
        adapter.notifyDataSetChanged()
    }

    /**
     * Converts dp to whole pixels by truncating; for example, 52 dp at density 2.5 gives 130 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentChoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Dropping the binding here is what makes the guard in refresh work after the view is gone.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

}
