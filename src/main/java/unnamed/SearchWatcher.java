/*
 * Attached to the search field, it refilters only after an edit is applied, so applyFilter reads
 * the new text; the two earlier callbacks do nothing. Each keystroke redraws the list.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import io.github.bratevel.nohansfreeze.MainActivity;

/** Filters the list again whenever the search text changes. */
public final class SearchWatcher implements TextWatcher {
    public MainActivity activity;

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        activity.applyFilter();
    }
}
