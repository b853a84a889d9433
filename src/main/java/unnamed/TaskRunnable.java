/*
 * Posted with runOnUiThread for kind 0: updateStatus runs before applyFilter, so the status line
 * and the rows both reflect a service change. Any other kind runs nothing.
 */
package unnamed;

import io.github.bratevel.nohansfreeze.MainActivity;

/** Kind 0 refreshes the activity's status and list; kind 5 is the fragment commit. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object owner;

    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MainActivity activity = (MainActivity) owner;
            activity.updateStatus();
            activity.applyFilter();
        }
    }
}
