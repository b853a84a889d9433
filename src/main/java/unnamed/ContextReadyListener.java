/*
 * Keeps a kind and an activity for the context-available callback; the callback does nothing for
 * any kind.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/** Listens for the activity's context, picked by kind. */
public final class ContextReadyListener implements OnContextAvailableListener {
    public final int kind;
    public CompatActivity activity;

    public ContextReadyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onContextAvailable(Context context) {
    }
}
