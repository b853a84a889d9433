/*
 * Starts XposedFramework's system server with MainHook loaded and checks how the hooked HANS
 * methods answer for whitelisted and other packages. Answers are rendered as one string of
 * importance, frozen and blocked results, compared against SPARED for a whitelisted package and
 * ORIGINAL for the methods' own results. The whitelist is written through the framework's remote
 * preferences, so the tests also show that the hooks follow later edits without a restart.
 */
package io.github.bratevel.nohansfreeze;

import static org.junit.Assert.assertEquals;

import com.android.server.hans.OplusHansImportance;
import com.android.server.hans.OplusHansPackage;

import io.github.libxposed.api.XposedModuleInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import xposed.XposedFramework;

/** MainHook as the framework stand-in loads it into the system server. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    /**
     * What the hooks make every queried method return for a whitelisted package.
     */
    static final String SPARED = "important true, frozen false, blocked false";
    /**
     * The methods' own answers, seen whenever a hook runs the original.
     */
    static final String ORIGINAL = "important false, frozen true, blocked true";
    static final String NOTES = "com.example.notes";
    static final String BATTERY = "org.example.battery";
    XposedFramework framework;

    @Before
    public void setUp() {
        framework = new XposedFramework(Start.context());
        // Every test starts with NOTES whitelisted.
        Start.writeWhitelist(framework, NOTES);
    }

    String answers(String packageName) throws Throwable {
        return Start.answers(framework, new OplusHansPackage(packageName), packageName);
    }

    @Test
    public void hooksGoInOnceAndSpareTheWhitelistAsItChanges() throws Throwable {
        framework.startSystemServer(getClass().getClassLoader());
        // A hot reload must not hook again: each of the five hooked methods still has exactly one
        // hook.
        framework.hotReload();
        assertEquals("[1, 1, 1, 1, 1]", framework.hooks.values().stream().map(List::size).toList().toString());
        assertEquals(SPARED, answers(NOTES));
        // Replaces the set, so NOTES loses its exemption at once.
        Start.writeWhitelist(framework, BATTERY);
        assertEquals(ORIGINAL, answers(NOTES));
        assertEquals(SPARED, answers(BATTERY));
        // With the key cleared no package is spared.
        framework.getRemotePreferences(MainHook.PREF_NAME).edit().clear().commit();
        assertEquals(ORIGINAL, answers(BATTERY));
    }

    @Test
    public void otherImportanceOverloadsSpareWhitelistedPackagesOnly() throws Throwable {
        framework.startSystemServer(getClass().getClassLoader());
        for (String name : List.of(NOTES, BATTERY)) {
            OplusHansPackage pkg = new OplusHansPackage(name);
            // Both the three- and the four-argument overloads spare NOTES only.
            assertEquals(List.of(name.equals(NOTES), name.equals(NOTES)), List.of(
                    Start.call(framework, new OplusHansImportance(), "isImportantPkg", pkg, 10123, true),
                    Start.call(framework, new OplusHansImportance(), "isImportantPkg", pkg, 10123, true, "idle")));
        }
    }

    @Test
    public void classLoaderWithoutHansClassesLeavesTheHooksForALaterCallback() throws Throwable {
        // A loader with no parent and no classes cannot find the HANS classes, so nothing is
        // hooked at start.
        framework.startSystemServer(new ClassLoader(null) {
        });
        assertEquals(0, framework.hooks.size());
        // Delivering the system package's ready callback with a working loader then installs the
        // hooks.
        framework.modules.get(0).onPackageReady(new XposedModuleInterface.PackageReadyParam("system", getClass().getClassLoader()));
        assertEquals(SPARED, answers(NOTES));
    }

    @Test
    public void unreadablePackageNamesRunTheOriginal() throws Throwable {
        framework.startSystemServer(getClass().getClassLoader());
        assertEquals(SPARED, answers(NOTES));
        // getPkgName throws, so the hook cannot tell the package and falls through to the
        // original.
        OplusHansPackage failing = new OplusHansPackage(NOTES) {
            @Override
            public String getPkgName() {
                throw new IllegalStateException("package gone");
            }
        };
        // Argument 4 is no String either: each hook runs the original.
        assertEquals(ORIGINAL, Start.answers(framework, failing, null));
    }
}
