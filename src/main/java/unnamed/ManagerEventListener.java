/*
 * Keeps a kind and the fragment manager it belongs to.
 */
package unnamed;

public final class ManagerEventListener {
    public final int kind;
    public FragmentHostManager manager;

    public ManagerEventListener(int kind) {
        this.kind = kind;
    }
}
