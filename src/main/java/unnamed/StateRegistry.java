/*
 * Stores each provider under its key; registering the same key again replaces the earlier
 * provider.
 */
package unnamed;

import java.util.HashMap;

/** Keeps the saved state providers by key. */
public final class StateRegistry {
    public final HashMap providers = new HashMap();

    public void registerProvider(String key, Object provider) {
        providers.put(key, provider);
    }
}
