/*
 * An AppCompatActivity base carrying the fragment, lifecycle and saved-state holders that
 * MainActivity's constructor fills; nothing in this class reads them. The two listener lists start
 * empty.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;

/** AppCompat's activity with the fields that MainActivity's constructor fills. */
public class CompatActivity extends AppCompatActivity {
    public HostDelegate fragments;
    public LifecycleRegistry fragmentLifecycle;
    public boolean stopped;
    public final SavedStateController savedStateController = new SavedStateController();
    public final ArrayList configurationListeners = new ArrayList();
    public final ArrayList newIntentListeners = new ArrayList();

    /**
     * Owns one StateRegistry, created with the activity, that saved-state providers are registered
     * into by key.
     */
    public static final class SavedStateController {
        public final StateRegistry registry = new StateRegistry();
    }
}
