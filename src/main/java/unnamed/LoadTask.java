/*
 * Loads in two stages: kind 0 runs off the main thread, builds one AppEntry per installed app and
 * posts a kind 1 task carrying the list, and kind 1 runs on the main thread, counts modules,
 * installs the list in the activity and redraws. Package manager and APK reads stay off the UI
 * thread, and all view changes happen on it.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import io.github.bratevel.nohansfreeze.MainActivity;
import io.github.bratevel.nohansfreeze.R;

/**
 * Loads the installed apps, picked by kind: 0 reads them off the main thread and posts kind 1,
 * which hands them to the activity on the main thread and shows the list.
 */
public final class LoadTask implements Runnable {
    public final int kind;
    public MainActivity activity;
    public List apps;

    public LoadTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            PackageManager pm = activity.getPackageManager();
            ArrayList loaded = new ArrayList();
            // GET_META_DATA is what fills info.metaData for apps whose manifest has meta-data;
            // without it the legacy flag below could never be seen.
            for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                AppEntry app = new AppEntry();
                app.label = info.loadLabel(pm).toString();
                app.packageName = info.packageName;
                app.isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                // Either marker counts: the manifest's xposedmodule flag, or the list file the
                // modern API looks for inside the APK.
                app.isXposedModule = (info.metaData != null && info.metaData.getBoolean("xposedmodule"))
                        || hasJavaInit(info.sourceDir);
                loaded.add(app);
            }
            // A new task carries the list by field, so the activity's fields are only written on
            // the main thread.
            LoadTask done = new LoadTask(1);
            done.activity = activity;
            done.apps = loaded;
            activity.runOnUiThread(done);
            return;
        }
        // Counted once for the button label; two module apps give "Allow all Xposed modules (2)".
        int modules = 0;
        for (Object obj : apps) {
            if (((AppEntry) obj).isXposedModule) {
                modules++;
            }
        }
        activity.apps = apps;
        activity.loaded = true;
        // Hides the loading view and shows the list only now, so the list never shows while empty
        // and loading.
        activity.layoutLoading.setVisibility(View.GONE);
        activity.rvApps.setVisibility(View.VISIBLE);
        activity.btnAllowAllXposed.setText(activity.getString(R.string.allow_all_xposed, modules));
        // Fills the rows from the new apps under the current search and switches.
        activity.applyFilter();
    }

    // A module for the modern API declares its entry class in this file of its APK.
    private static boolean hasJavaInit(String apk) {
        // try-with-resources closes the APK again on every path.
        try (ZipFile zip = new ZipFile(apk)) {
            return zip.getEntry("META-INF/xposed/java_init.list") != null;
        } catch (IOException e) {
            // An unreadable or missing APK counts as having no list file, rather than failing the
            // whole load.
            return false;
        }
    }
}
