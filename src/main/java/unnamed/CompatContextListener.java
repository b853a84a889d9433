/*
 * Receives the context-available callback for an activity and does nothing with it; it only holds
 * the activity.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/** AppCompat's listener for the activity's context. */
public final class CompatContextListener implements OnContextAvailableListener {
    public CompatActivity activity;

    @Override
    public void onContextAvailable(Context context) {
    }
}
