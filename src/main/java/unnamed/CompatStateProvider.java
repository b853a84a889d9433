/*
 * Holds a kind and the activity it was made for.
 */
package unnamed;

public final class CompatStateProvider {
    public final int kind;
    public CompatActivity activity;

    public CompatStateProvider(int kind) {
        this.kind = kind;
    }
}
