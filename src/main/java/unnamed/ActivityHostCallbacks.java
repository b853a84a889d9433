/*
 * Holds the fragment host's links to the activity, its fragment manager and a handler.
 */
package unnamed;

import android.os.Handler;

public final class ActivityHostCallbacks {
    public CompatActivity owner;
    public FragmentHostManager fragmentManager;
    public CompatActivity activity;
    public Handler handler;
}
