/*
 * Shared click handler whose kind decides both the casts on target and payload and the action: 0
 * and 1 set an assignee id or a task kind on a ConfirmActivity and re-render that list, 2 forwards
 * a member and any other value forwards a task to an adapter callback.
 */
package app.chore;

import android.view.View;

import com.jalratro.app.model.Member;
import com.jalratro.app.model.Task;
import com.jalratro.app.model.TaskKind;
import com.jalratro.app.ui.ConfirmActivity;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * The types of target and payload must match what the kind expects, or the casts in onClick
     * throw ClassCastException.
     */
    public ConfirmClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ConfirmActivity activity = (ConfirmActivity) this.target;
                activity.assigneeId = (String) this.payload;
                // renderMembers runs after the field is set so it reads the new choice.
                activity.renderMembers();
                return;
            }
            case 1: {
                ConfirmActivity activity = (ConfirmActivity) this.target;
                activity.kind = (TaskKind) this.payload;
                activity.renderKinds();
                return;
            }
            case 2:
                ((MemberAdapter) this.target).onMemberSelected.invoke((Member) this.payload);
                return;
            default:
                ((TaskAdapter) this.target).onDoneClick.invoke((Task) this.payload);
                return;
        }
    }
}
