/*
 * Keeps only the fragment manager it belongs to.
 */
package unnamed;

public final class ManagerFragmentFactory {
    public FragmentHostManager manager;
}
