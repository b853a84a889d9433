/*
 * Keeps a kind and the activity it was made for.
 */
package unnamed;

public final class NoteStateListener {
    public final int kind;
    public CompatActivity activity;

    public NoteStateListener(int kind) {
        this.kind = kind;
    }
}
