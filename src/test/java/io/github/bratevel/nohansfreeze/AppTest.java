/*
 * Drives MainActivity under Robolectric against an XposedFramework from Start.device(), and reads
 * results through Start's helpers: the rendered screen, the listed package names, a row's check
 * box. Each test starts from a cleared ServiceRegistry, because its fields are static and would
 * otherwise carry a listener or a waiting service over from the previous test. Service tests check
 * both the local status line and what the framework itself stores.
 */
package io.github.bratevel.nohansfreeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import unnamed.ConnectedService;
import unnamed.ServiceCallException;
import unnamed.ServiceRegistry;
import xposed.XposedFramework;

/** The app's screen, its filters and order, and the whitelist it keeps through the framework's service. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String NOTES = "com.example.notes";
    static final String CALENDAR = "com.example.calendar";
    static final String SETTINGS = "com.android.settings";
    static final String BATTERY = "org.example.battery";
    static final String ZOOM = "com.example.zoom";
    static final String SELF = "io.github.bratevel.nohansfreeze";
    /**
     * The status line while no service is bound; tests compare it in full.
     */
    static final String NOT_CONNECTED = "Xposed service not connected";
    XposedFramework framework;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app's process starts with no service listener and no waiting service.
        ServiceRegistry.listener = null;
        ServiceRegistry.pendingServices.clear();
        framework = Start.device();
    }

    @Test
    public void startShowsLoadingThenTheLoadedApps() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Semaphore loading = new Semaphore(0);
        // Queued before setup, so the test depends on the executor running this job ahead of the
        // load task and holding it until release, which keeps the screen mid-load.
        controller.get().executor.execute(loading::acquireUninterruptibly);
        activity = controller.setup().get();
        // While loading there are no rows and the button counts 0, since the count is only set
        // when LoadTask kind 1 runs.
        assertEquals(NOT_CONNECTED + "\n[Allow all Xposed modules (0)]\n", Start.screen(activity));
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(activity.layoutLoading.getVisibility(), activity.rvApps.getVisibility()));
        loading.release();
        Start.loaded(activity);
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(activity.layoutLoading.getVisibility(), activity.rvApps.getVisibility()));
        // The two modules lead, Battery before zoom; the rest follow by label ignoring case:
        // calendar, then "No HANS Freeze" before "Notes" because a space sorts below "t". The
        // system app Settings is hidden.
        assertEquals(NOT_CONNECTED + "\n[Allow all Xposed modules (2)]\n"
                + "[ ] Battery Module  org.example.battery\n[ ] zoom module  com.example.zoom\n[ ] calendar  com.example.calendar\n"
                + "[ ] No HANS Freeze  io.github.bratevel.nohansfreeze\n[ ] Notes  com.example.notes\n", Start.screen(activity));
    }

    /**
     * Setting the text fires SearchWatcher, so the list is refiltered before the assertion.
     */
    void search(String text, List<String> expected) {
        activity.etSearch.setText(text);
        assertEquals(expected, Start.packages(activity));
    }

    @Test
    public void searchMatchesTrimmedLowerCasedTextInLabelOrPackage() throws Exception {
        activity = Start.launch();
        // After trimming and lower-casing, "zoom" matches only the zoom module's label and
        // package.
        search("  ZOOM ", List.of(ZOOM));
        // "example.c" hits only com.example.calendar's package name; the other packages continue
        // with b, n, z or android.
        search("example.c", List.of(CALENDAR));
        // Whitespace alone trims to empty, so every non-system app shows, as with the empty text
        // below.
        search(" \t ", List.of(BATTERY, ZOOM, CALENDAR, SELF, NOTES));
        search("", List.of(BATTERY, ZOOM, CALENDAR, SELF, NOTES));
    }

    @Test
    public void systemAppsShowWhenSwitchedOnOrWhitelisted() throws Exception {
        activity = Start.launch();
        // Settings matches the text but is a system app, so it stays hidden while the switch is
        // off.
        search("settings", List.of());
        activity.swSystemApps.performClick();
        // Flipping the switch refilters at once, with the search still "settings".
        assertEquals(List.of(SETTINGS), Start.packages(activity));
        activity.swSystemApps.performClick();
        // With the switch off again, whitelisting alone brings the system app back.
        activity.scope.add(SETTINGS);
        search("settings", List.of(SETTINGS));
    }

    @Test
    public void onlyXposedSwitchAppliesWithSearchAndSystemSwitch() throws Exception {
        activity = Start.launch();
        activity.swOnlyXposed.performClick();
        // Only the two modules are left.
        assertEquals(List.of(BATTERY, ZOOM), Start.packages(activity));
        activity.swSystemApps.performClick();
        // Turning on system apps adds no module, and "o" is in both names, so the search narrows
        // nothing until "zoom".
        search("o", List.of(BATTERY, ZOOM));
        search("zoom", List.of(ZOOM));
    }

    @Test
    public void orderIsWhitelistedThenModulesThenLabelIgnoringCase() throws Exception {
        activity = Start.launch();
        activity.scope.add(NOTES);
        // NOTES moves from last to first because the whitelist outranks both the module and the
        // label keys.
        search("", List.of(NOTES, BATTERY, ZOOM, CALENDAR, SELF));
    }

    /** The framework sends its binder before onCreate: it waits for the activity's listener. */
    void startConnected() throws Exception {
        // The binder arrives through ServiceProvider before any activity exists, so with no
        // listener the registry parks it.
        framework.sendBinder(Start.context());
        assertEquals(1, ServiceRegistry.pendingServices.size());
        // Launching must set the listener and drain the waiting service.
        activity = Start.launch();
        assertTrue(ServiceRegistry.pendingServices.isEmpty());
    }

    void assertStored(Set<String> whitelist, String status) {
        // Lets the posted refresh and the preference writes finish before reading.
        Start.idle();
        // Reads the framework's copy, not the local one, so this shows the diff was sent.
        assertEquals(whitelist, framework.getRemotePreferences(MainHook.PREF_NAME).getStringSet(MainHook.KEY_WHITELIST_PKGS, Set.of()));
        assertEquals(status, activity.tvStatus.getText().toString());
    }

    @Test
    public void rowCheckAddsOrRemovesItsPackageAndStoresTheWhitelist() throws Exception {
        startConnected();
        // performClick toggles the box first, so ClickHandler sees it checked and adds NOTES.
        Start.check(activity, NOTES).performClick();
        // The status shows the service's API number and the size of scope.
        assertStored(Set.of(NOTES), "Xposed service API 100, 1 whitelisted");
        Start.check(activity, NOTES).performClick();
        // The second click removes NOTES; the framework then holds an empty set.
        assertStored(Set.of(), "Xposed service API 100, 0 whitelisted");
    }

    @Test
    public void allowAllAddsEveryLoadedModule() throws Exception {
        startConnected();
        activity.btnAllowAllXposed.performClick();
        // Adds Battery and Zoom, the only modules.
        assertStored(Set.of(BATTERY, ZOOM), "Xposed service API 100, 2 whitelisted");
        // They already led, so the re-sort leaves the order unchanged.
        assertEquals(List.of(BATTERY, ZOOM, CALENDAR, SELF, NOTES), Start.packages(activity));
        assertTrue(Start.check(activity, ZOOM).isChecked());
    }

    @Test
    public void editsWithoutServiceShowButAreNotStored() throws Exception {
        activity = Start.launch();
        // Without a service prefs is null, so the check changes scope but nothing reaches the
        // framework.
        Start.check(activity, NOTES).performClick();
        assertStored(Set.of(), NOT_CONNECTED);
        // The row still shows the edit, as scope kept it.
        assertTrue(Start.check(activity, NOTES).isChecked());
    }

    @Test
    public void boundServiceShowsItsVersionAndStoredWhitelistUntilItDies() throws Exception {
        // The framework holds NOTES before the app starts.
        Start.writeWhitelist(framework, NOTES);
        activity = Start.launch();
        // This binder arrives after launch, so it binds at once instead of waiting.
        framework.sendBinder(activity);
        assertStored(Set.of(NOTES), "Xposed service API 100, 1 whitelisted");
        // The stored whitelist moves NOTES to the top on the refresh.
        assertEquals(NOTES, Start.packages(activity).get(0));
        // After the death the framework keeps its set, while the status goes back to not
        // connected.
        framework.service.kill();
        assertStored(Set.of(NOTES), NOT_CONNECTED);
    }

    @Test
    public void deadServiceAtRegistrationIsLoggedAndDropped() throws Exception {
        // The waiting service dies before launch, so binding it at registration fails.
        framework.sendBinder(Start.context());
        framework.service.kill();
        activity = Start.launch();
        // The dead service is neither kept waiting nor bound; a log under the registry's tag is
        // expected.
        assertTrue(ServiceRegistry.pendingServices.isEmpty());
        assertFalse(ShadowLog.getLogsForTag("XposedServiceHelper").isEmpty());
        assertStored(Set.of(), NOT_CONNECTED);
        // All five non-system apps still load without a service.
        assertEquals(5, Start.packages(activity).size());
    }

    @Test
    public void failedServiceCallThrowsServiceCallException() throws Exception {
        startConnected();
        // Kept so the dead service can be put back after the death notice cleared it.
        ConnectedService service = activity.service;
        framework.service.kill();
        // A call made before the death notice reached the app
        activity.service = service;
        // updateStatus makes a service call over the dead binder, and the RemoteException comes
        // back wrapped.
        assertThrows(ServiceCallException.class, activity::updateStatus);
    }
}
