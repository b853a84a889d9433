/*
 * Keeps only the fragment manager it belongs to.
 */
package unnamed;

public final class ManagerInflaterFactory {
    public FragmentHostManager manager;
}
