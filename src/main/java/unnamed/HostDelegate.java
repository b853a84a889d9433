/*
 * Links the framework's service to the activity. onServiceBound copies the stored whitelist into a
 * local preferences file and into scope, onServiceDied drops the service and prefs, and every
 * later local edit flows back to the framework through onSharedPreferenceChanged. Both callbacks
 * arrive from binder calls, so they leave redrawing to runOnUiThread through a kind 0
 * TaskRunnable.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import io.github.bratevel.nohansfreeze.MainActivity;
import io.github.bratevel.nohansfreeze.MainHook;

/** The fragment controller and, with the activity as host, the Xposed service listener. */
public final class HostDelegate implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Object host;

    public void onServiceBound(ConnectedService connected) {
        MainActivity activity = (MainActivity) host;
        XposedServiceProxy proxy = connected.service;
        // Reading the stored group is a service call; if it fails, ServiceCallException leaves
        // this method before any activity field changes.
        Bundle stored = proxy.requestRemotePreferences(MainHook.PREF_NAME);
        // A local copy of the framework's group; its listener sends each edit to activity.service.
        SharedPreferences prefs = activity.getSharedPreferences(MainHook.PREF_NAME, Context.MODE_PRIVATE);
        activity.service = connected;
        // The commit happens before the listener is registered, so copying the framework's set
        // does not send it straight back. If the group has no whitelist, the set is null and
        // putStringSet removes the key.
        prefs.edit().putStringSet(MainHook.KEY_WHITELIST_PKGS, (Set) stored.getSerializable(MainHook.KEY_WHITELIST_PKGS)).commit();
        prefs.registerOnSharedPreferenceChangeListener(this);
        activity.prefs = prefs;
        // A copy in insertion order, because the set that getStringSet returns must not be
        // modified while ClickHandler edits scope freely.
        activity.scope = new LinkedHashSet(prefs.getStringSet(MainHook.KEY_WHITELIST_PKGS, Collections.emptySet()));
        refresh(activity);
    }

    public void onServiceDied(ConnectedService connected) {
        MainActivity activity = (MainActivity) host;
        activity.service = null;
        // With prefs null, ClickHandler stops storing edits; scope keeps its last contents, so
        // those rows stay checked.
        activity.prefs = null;
        refresh(activity);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Bundle diff = new Bundle();
        // Only the changed key goes into the diff; a removed key has no entry in getAll, so null
        // is sent for it.
        diff.putSerializable(key, (Serializable) prefs.getAll().get(key));
        MainActivity activity = (MainActivity) host;
        activity.service.service.updateRemotePreferences(MainHook.PREF_NAME, diff);
    }

    private static void refresh(MainActivity activity) {
        // Kind 0 updates the status line and then refilters, on the main thread.
        TaskRunnable refresh = new TaskRunnable(0);
        refresh.owner = activity;
        activity.runOnUiThread(refresh);
    }
}
