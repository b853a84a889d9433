/*
 * Tells every registered RecyclerView observer that the list's data changed, so each attached
 * RecyclerView rebinds its rows.
 */
package unnamed;

import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

/** The list adapter's observers, that is the RecyclerView showing it. */
public final class AdapterObservable extends Observable<RecyclerView.AdapterDataObserver> {
    public void notifyChanged() {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onChanged();
        }
    }
}
