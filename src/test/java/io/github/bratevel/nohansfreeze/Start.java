/*
 * Runs the app and its system-server module inside Robolectric, so that each can be watched from
 * one test method. device() installs the APPS rows into the shadow package manager and returns an
 * XposedFramework that shares the application context, so the framework's remote preferences are
 * the application's own SharedPreferences. app() hands the framework binder to the app, launches
 * MainActivity and prints the screen. It then applies the steps chosen by system properties and
 * prints the screen and the stored whitelist again. module() first writes a whitelist through the
 * binder, then loads the modules into the framework and prints what the three hooked server
 * methods answer for every app.
 */
package io.github.bratevel.nohansfreeze;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.server.hans.OplusHansImportance;
import com.android.server.hans.OplusHansPackage;
import com.android.server.hans.OplusHansRestriction;
import com.android.server.hans.freeze.HansCGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.XposedServiceProxy;
import xposed.XposedFramework;

/** The README's start commands (-Dtest=Start#app, -Dtest=Start#module) on a stand-in phone; the tests start alike. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The phone's apps besides this one: package, label, "system" or how it declares itself a module. */
    static final String[][] APPS = {{"com.example.notes", "Notes", ""}, {"com.example.calendar", "calendar", ""},
            {"com.android.settings", "Settings", "system"}, {"org.example.battery", "Battery Module", "meta-data"},
            {"com.example.zoom", "zoom module", "java_init.list"}};

    /**
     * The Robolectric application: installed packages, the launched activity and the framework's
     * preferences all hang off this one object.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the phone's apps, each with an APK file, and returns its framework. */
    static XposedFramework device() throws Exception {
        // The third column picks the setup: "system" sets FLAG_SYSTEM, "meta-data" adds
        // xposedmodule=true, and "java_init.list" names the APK's only entry. For example,
        // com.example.zoom gets flags 0 and a zip holding just META-INF/xposed/java_init.list.
        for (String[] app : APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            info.applicationInfo.flags = app[2].equals("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            File apk = File.createTempFile(app[0], ".apk");
            // Closing the stream writes the zip's central directory, so the single empty entry can
            // be read back from sourceDir.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry(app[2].equals("java_init.list") ? "META-INF/xposed/java_init.list" : "AndroidManifest.xml"));
            }
            info.applicationInfo.sourceDir = apk.getPath();
            if (app[2].equals("meta-data")) {
                info.applicationInfo.metaData = new Bundle();
                info.applicationInfo.metaData.putBoolean("xposedmodule", true);
            }
            shadowOf(context().getPackageManager()).installPackage(info);
        }
        return new XposedFramework(context());
    }

    /** Starts MainActivity as the launcher does and waits until its apps are loaded. */
    static MainActivity launch() throws Exception {
        return loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity loaded(MainActivity activity) throws Exception {
        // get() blocks until this empty task has run on activity.executor. idle() then runs the
        // main-thread posts that the background load made.
        activity.executor.submit(() -> { }).get();
        idle();
        return activity;
    }

    static void idle() {
        // Robolectric's main looper is paused, so this advances its clock one second and runs
        // every message due by then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Writes the whitelist as the app does: through the framework's service binder. */
    static void writeWhitelist(XposedFramework framework, String... packages) {
        // The proxy talks straight to the in-process Service, so onTransact stores the set with a
        // synchronous commit before this method returns.
        XposedServiceProxy proxy = new XposedServiceProxy();
        proxy.remote = framework.service;
        Bundle diff = new Bundle();
        diff.putSerializable(MainHook.KEY_WHITELIST_PKGS, new HashSet<>(List.of(packages)));
        proxy.updateRemotePreferences(MainHook.PREF_NAME, diff);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the screen shows: status, button, then a line a row. */
    static String screen(MainActivity activity) {
        // For example, "status\n[button]\n[x] Notes  com.example.notes\n". Only rows the
        // RecyclerView has laid out as children are listed.
        String screen = activity.tvStatus.getText() + "\n[" + activity.btnAllowAllXposed.getText() + "]\n";
        for (int i = 0; i < activity.rvApps.getChildCount(); i++) {
            View row = activity.rvApps.getChildAt(i);
            screen += (((CheckBox) row.findViewById(R.id.cbWhitelisted)).isChecked() ? "[x] " : "[ ] ")
                    + text(row, R.id.tvLabel) + "  " + text(row, R.id.tvPackage) + "\n";
        }
        return screen;
    }

    /** The package names of the rows on screen, in order. */
    static List<String> packages(MainActivity activity) {
        // Idles first so that rows changed by a pending filter or click are already laid out.
        idle();
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < activity.rvApps.getChildCount(); i++) {
            packages.add(text(activity.rvApps.getChildAt(i), R.id.tvPackage));
        }
        return packages;
    }

    /** The check control of the row that shows packageName. */
    static CheckBox check(MainActivity activity, String packageName) {
        // A package that is not on screen gives index -1, getChildAt returns null, and the call
        // throws NullPointerException.
        return activity.rvApps.getChildAt(packages(activity).indexOf(packageName)).findViewById(R.id.cbWhitelisted);
    }

    /** Calls target's method name with args as the hooked system server does. */
    static Object call(XposedFramework framework, Object target, String name, Object... args) throws Throwable {
        // Matches on name and parameter count only. With two arguments, isImportantPkg resolves to
        // the (pkg, uid) overload, not the 3- or 4-parameter ones.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Going through the framework runs every registered hooker before the original,
                // whose body would otherwise answer alone.
                return framework.call(method, target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The answers of the three hooked methods for pkg, with packageName as argument 4 of the last. */
    static String answers(XposedFramework framework, OplusHansPackage pkg, String packageName) throws Throwable {
        // Without any hooker the originals answer "important false, frozen true, blocked true".
        // uid 10123 and the reasons are fixed, and packageName sits at index 4 of the eight
        // strict-mode parameters.
        return "important " + call(framework, new OplusHansImportance(), "isImportantPkg", pkg, 10123)
                + ", frozen " + call(framework, new HansCGroup(), "hansFreezeLocked", pkg, "idle")
                + ", blocked " + call(framework, new OplusHansRestriction(), "isBlockedForStrictMode", 0, 10123, "strict", 0, packageName, 1, 0, false);
    }

    /** Steps a user may take: -Dsearch=TEXT -DsystemApps -DonlyXposed -DallowAll -Dtick=PACKAGE (a row's check). */
    @Test
    public void app() throws Exception {
        XposedFramework framework = device();
        // Sent before launch, so the app's provider already holds the binder when MainActivity
        // loads.
        framework.sendBinder(context());
        MainActivity activity = launch();
        System.out.print(screen(activity));
        // Steps run in this fixed order, so -Dtick names a row that must still be shown after the
        // search and both switches have filtered the list.
        if (System.getProperty("search") != null) {
            activity.etSearch.setText(System.getProperty("search"));
        }
        if (System.getProperty("systemApps") != null) {
            activity.swSystemApps.performClick();
        }
        if (System.getProperty("onlyXposed") != null) {
            activity.swOnlyXposed.performClick();
        }
        if (System.getProperty("allowAll") != null) {
            activity.btnAllowAllXposed.performClick();
        }
        if (System.getProperty("tick") != null) {
            check(activity, System.getProperty("tick")).performClick();
        }
        // Lets the clicks' posted work and any reload finish before the second screen is read.
        idle();
        System.out.print("\nafter the steps:\n" + screen(activity) + "the framework's stored whitelist: "
                + framework.getRemotePreferences(MainHook.PREF_NAME).getAll() + "\n");
    }

    /** -Dwhitelist=PACKAGE,... is written first (default: com.example.notes). */
    @Test
    public void module() throws Throwable {
        XposedFramework framework = device();
        // "a,b" splits into two packages. An empty property gives a single empty string.
        writeWhitelist(framework, System.getProperty("whitelist", "com.example.notes").split(","));
        // The test class loader holds the server classes whose methods the modules hook, so
        // hookers are registered before answers() calls them.
        framework.startSystemServer(Start.class.getClassLoader());
        for (String[] app : APPS) {
            // The same name goes into the package object and into argument 4, so either one can
            // decide the answer.
            System.out.println(app[0] + ": " + answers(framework, new OplusHansPackage(app[0]), app[0]));
        }
    }
}
