/*
 * Keeps a manager, an enabled flag and a list of cancellables.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ManagerBackCallback {
    public FragmentHostManager manager;
    public boolean enabled;
    public CopyOnWriteArrayList cancellables;
}
