/*
 * Keeps only the fragment manager it belongs to.
 */
package unnamed;

public final class ManagerMenuProvider {
    public FragmentHostManager manager;
}
