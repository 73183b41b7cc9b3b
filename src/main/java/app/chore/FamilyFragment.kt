/*
 * Shows the family member list with a fairness bar per member. The view binding exists only
 * between onCreateView and onDestroyView, and the adapter is built in onViewCreated. refresh()
 * recomputes Fairness.bars from Store's members and tasks and pushes both into the adapter. It
 * runs when the view is created and on every resume, and it returns early once the view is gone.
 */
package app.chore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.chore.click.AddMemberClickListener
import com.jalratro.app.core.Fairness
import com.jalratro.app.core.Store
import com.jalratro.app.databinding.FamilyBinding

/** 「家人」页——显示名单和公平度。 */
class FamilyFragment : Fragment(), Refreshable {
    private var binding: FamilyBinding? = null
    private lateinit var adapter: MemberAdapter

    @JvmField val avatarColors = intArrayOf(
        0xff2e6b5e.toInt(), 0xffc0563a.toInt(), 0xff3f7cad.toInt(), 0xffb0851f.toInt(),
        0xff6a5aa8.toInt(), 0xff4c8c6b.toInt(),
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FamilyBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = MemberAdapter(RemoveMemberAction(this))
        // onCreateView has already stored the binding before onViewCreated runs, so the !! holds
        // here.
        val b = binding!!
        b.rvMembers.setLayoutManager(LinearLayoutManager(requireContext()))
        b.rvMembers.setAdapter(adapter)
        b.btnAddMember.setOnClickListener(AddMemberClickListener(3, this))
        refresh()
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun refresh() {
        // This guards calls made after onDestroyView, when the adapter still exists but the views
        // do not.
        if (binding == null) return
        val bars = Fairness.bars(Store.members, Store.tasks)
        // toList() gives the adapter its own list, so later changes to Store.members show up only
        // on the next refresh.
        adapter.members = Store.members.toList()
        adapter.bars = bars
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
