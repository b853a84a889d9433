/*
 * Holds a kind and the activity that owns it.
 */
package unnamed;

public final class StateProvider {
    public final int kind;
    public CompatActivity owner;

    public StateProvider(int kind) {
        this.kind = kind;
    }
}
