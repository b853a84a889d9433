/*
 * Holds the fragment store's added list and its active and saved-state maps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentStoreImpl {
    public ArrayList added;
    public HashMap active;
    public HashMap savedState;
}
