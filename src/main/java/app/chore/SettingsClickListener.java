/*
 * Routes a settings click by its action code. Code 0 opens NoticeCheckActivity. Code 1 builds a
 * multi-choice dialog of candidate apps, pre-checked from the stored watched set. Any other code
 * shows a confirmation dialog whose positive button goes to DialogClickListener with code 1. The
 * listener keeps only the host fragment and the code, and reads the context from the fragment at
 * click time.
 */
package app.chore;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalratro.app.core.Apps;
import com.jalratro.app.core.Store;
import com.jalratro.app.ui.NoticeCheckActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 and 1 are handled explicitly, and every other value falls
     * to the default confirmation dialog.
     */
    public final int action;
    public final SettingsFragment host;

    public SettingsClickListener(SettingsFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment host = this.host;
        switch (this.action) {
            case 0:
                host.startActivity(new Intent(host.requireContext(), NoticeCheckActivity.class));
                return;
            case 1: {
                Context context = host.requireContext();
                List<Apps.Candidate> candidates = Apps.INSTANCE.candidates(context);
                int index = 0;
                // With no candidates, a short toast (duration 0 is Toast.LENGTH_SHORT) is shown
                // instead, so the dialog is never built from an empty list.
                if (candidates.isEmpty()) {
                    Toast.makeText(context,
                            "\u6ca1\u80fd\u53d6\u5230\u5e94\u7528\u5217\u8868\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",
                            0).show();
                } else {
                    Set<String> watched = Store.INSTANCE.watched();
                    // Presized to the candidate count; a List is a Collection, so the default of
                    // 10 is not used.
                    ArrayList<String> labelList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
                    for (Apps.Candidate candidate : candidates) {
                        // Show the package alone when it doubles as the label, else "label（package）"
                        String label;
                        if (Intrinsics.areEqual(candidate.getLabel(), candidate.getPkg())) {
                            label = candidate.getPkg();
                        } else {
                            label = candidate.getLabel() + "\uff08" + candidate.getPkg() + "\uff09";
                        }
                        // A non-blank note follows a dash, e.g. "A（p.a）" with note "n" becomes
                        // "A（p.a） — n".
                        if (!StringsKt.isBlank(candidate.getNote())) {
                            label = label + " \u2014 " + candidate.getNote();
                        }
                        labelList.add(label);
                    }
                    String[] labels = labelList.toArray(new String[0]);
                    int size = candidates.size();
                    // labels, checked and candidates share indexes, so dialog row i maps to
                    // candidates.get(i). A row starts checked when its package is in the watched
                    // set.
                    boolean[] checked = new boolean[size];
                    for (; index < size; index++) {
                        checked[index] = watched.contains(candidates.get(index).getPkg());
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("\u8981\u76d1\u542c\u54ea\u4e9b\u5e94\u7528\u7684\u6d88\u606f");
                    // The dialog, the toggle listener and the save listener all receive this one
                    // checked array rather than copies.
                    CheckedArrayListener toggleListener = new CheckedArrayListener(checked);
                    builder.setMultiChoiceItems(labels, checked, toggleListener);
                    builder.setPositiveButton("\u4fdd\u5b58", new WatchedAppsSaveListener(checked, candidates, context, host));
                    // A null listener only dismisses the dialog, and nothing here writes the
                    // watched set.
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    builder.show();
                }
                return;
            }
            default: {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.requireContext());
                builder.setTitle("\u6e05\u7a7a\u6240\u6709\u6570\u636e\uff1f");
                builder.setMessage("\u4f1a\u5220\u9664\u5168\u90e8\u4e8b\u9879\u548c\u5bb6\u4eba\u4fe1\u606f\uff0c\u65e0\u6cd5\u6062\u590d\u3002");
                builder.setPositiveButton("\u6e05\u7a7a", new DialogClickListener(1, host));
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.show();
                return;
            }
        }
    }
}
