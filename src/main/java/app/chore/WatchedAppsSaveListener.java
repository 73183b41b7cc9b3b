/*
 * Saves the apps ticked in a multi-choice dialog as the watched package set, then shows how many
 * of them Store counts as SMS apps and refreshes the settings fragment. The checked array and the
 * apps list must line up by index, because both passes pair flag i with app i.
 */
package app.chore;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jalratro.app.core.Apps;
import com.jalratro.app.core.Store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class WatchedAppsSaveListener implements DialogInterface.OnClickListener {
    public final boolean[] checked;
    public final List apps;
    public final Context context;
    public final SettingsFragment owner;

    public WatchedAppsSaveListener(boolean[] checked, List apps, Context context, SettingsFragment owner) {
        this.checked = checked;
        this.apps = apps;
        this.context = context;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // LinkedHashSet keeps the dialog order and drops duplicate package names.
        Set<String> watched = new LinkedHashSet<>();
        int index = 0;
        // The flags drive this loop, so a flags array longer than the list throws
        // IndexOutOfBoundsException.
        for (boolean isChecked : this.checked) {
            if (isChecked) {
                watched.add(((Apps.Candidate) this.apps.get(index)).getPkg());
            }
            index++;
        }
        Store.INSTANCE.setWatched(watched);

        // A second pass collects the checked candidates themselves for the SMS count; here the
        // list drives, so a shorter flags array throws instead.
        ArrayList<Apps.Candidate> selected = new ArrayList<>();
        Iterator iterator = this.apps.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            Apps.Candidate candidate = (Apps.Candidate) iterator.next();
            int next = position + 1;
            // position only turns negative after an int overflow, which this guard turns into an
            // exception.
            if (position < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            if (this.checked[position]) {
                selected.add(candidate);
            }
            position = next;
        }

        // Count how many of the chosen apps receive SMS.
        int smsCount;
        if (selected.isEmpty()) {
            smsCount = 0;
        } else {
            smsCount = 0;
            for (Apps.Candidate candidate : selected) {
                // The increment only runs for SMS packages; for example, three checked apps of
                // which two are SMS give smsCount 2 and the first message, while zero gives the
                // second.
                if (Store.INSTANCE.isSms(candidate.getPkg()) && ++smsCount < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
        }
        Toast.makeText(this.context,
                smsCount > 0 ? "\u5df2\u4fdd\u5b58\uff0c\u542b " + smsCount + " \u4e2a\u77ed\u4fe1\u5e94\u7528"
                : "\u5df2\u4fdd\u5b58\uff08\u6ca1\u52fe\u4efb\u4f55\u77ed\u4fe1\u5e94\u7528\uff0c\u6536\u4e0d\u5230\u77ed\u4fe1\uff09",
                Toast.LENGTH_SHORT).show();
        // The refresh comes after setWatched so the fragment shows the saved selection.
        this.owner.refresh();
    }
}
