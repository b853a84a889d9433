/*
 * Runs as a view click listener on the main thread: it changes the activity's scope set, writes it
 * to prefs only when prefs is set, then redraws. Writing through prefs is what lets HostDelegate's
 * change listener send the new set on to the framework.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import io.github.bratevel.nohansfreeze.MainActivity;
import io.github.bratevel.nohansfreeze.MainHook;

/**
 * Edits the whitelist, picked by kind: 0 adds every loaded Xposed module, 1 follows a row's check
 * control for its app. Both write scope to prefs when a service is connected.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public MainActivity activity;
    public AppEntry app;

    public ClickHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            // scope is a set, so pressing again adds no duplicates and packages already listed
            // stay.
            for (Object obj : activity.apps) {
                AppEntry entry = (AppEntry) obj;
                if (entry.isXposedModule) {
                    activity.scope.add(entry.packageName);
                }
            }
        } else if (((CompoundButton) view).isChecked()) {
            activity.scope.add(app.packageName);
        } else {
            activity.scope.remove(app.packageName);
        }
        // prefs is null with no service bound: the edit stays in scope only and is lost to the
        // framework.
        if (activity.prefs != null) {
            activity.prefs.edit().putStringSet(MainHook.KEY_WHITELIST_PKGS, activity.scope).apply();
        }
        // Only the bulk add re-sorts, moving the new whitelisted modules up; a single row toggle
        // leaves the current order as it is.
        if (kind == 0) {
            activity.applyFilter();
        }
        activity.updateStatus();
    }
}
