// Stand-in for the Xposed framework of a rooted phone (no such phone here).
package xposed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

/** Runs modules in a system server; serves their remote preferences to the app through its binder. */
public final class XposedFramework implements XposedInterface {
    public static final int API_VERSION = 100;
    public final Service service = new Service();
    public final List<XposedModule> modules = new ArrayList<>();
    public final Map<Method, List<Hooker>> hooks = new HashMap<>();
    private final Context context;

    public XposedFramework(Context context) {
        this.context = context;
    }

    /** Loads the modules, then starts the system server whose classes classLoader holds. */
    public void startSystemServer(ClassLoader classLoader) throws Exception {
        ClassLoader own = getClass().getClassLoader();
        try (BufferedReader list = new BufferedReader(new InputStreamReader(own.getResourceAsStream("META-INF/xposed/java_init.list")))) {
            for (String name; (name = list.readLine()) != null; ) {
                XposedModule module = (XposedModule) own.loadClass(name.trim()).getDeclaredConstructor().newInstance();
                module.attachFramework(this);
                module.onModuleLoaded(new XposedModuleInterface.ModuleLoadedParam());
                modules.add(module);
            }
        }
        for (XposedModule module : modules) {
            module.onSystemServerStarting(new XposedModuleInterface.SystemServerStartingParam(classLoader));
            module.onPackageReady(new XposedModuleInterface.PackageReadyParam("android", classLoader));
        }
    }

    public void hotReload() {
        for (XposedModule module : modules) {
            if (module.onHotReloading(new XposedModuleInterface.HotReloadingParam())) {
                module.onHotReloaded(new XposedModuleInterface.HotReloadedParam());
            }
        }
    }

    /** A call of method as the hooked system server makes it: hookers in order, then the original. */
    public Object call(Method method, Object thisObject, Object... args) throws Throwable {
        return chain(method, thisObject, args, 0).proceed();
    }

    private Chain chain(Method method, Object thisObject, Object[] args, int index) {
        return new Chain() {
            @Override
            public Object getArg(int i) {
                return args[i];
            }

            @Override
            public Object proceed() throws Throwable {
                List<Hooker> hookers = hooks.getOrDefault(method, List.of());
                if (index < hookers.size()) {
                    return hookers.get(index).intercept(chain(method, thisObject, args, index + 1));
                }
                try {
                    return method.invoke(thisObject, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }

    /** Hands the service binder to the app's provider, as the framework does when the app starts. */
    public void sendBinder(Context app) {
        Bundle extras = new Bundle();
        extras.putBinder("binder", service);
        app.getContentResolver().call(Uri.parse("content://" + app.getPackageName() + ".XposedService"), "SendBinder", null, extras);
    }

    @Override
    public HookBuilder hook(Method origin) {
        // Only calls made through call() run these hookers. The real framework changes the method
        // itself, so every caller of it goes through the hookers.
        return hooker -> hooks.computeIfAbsent(origin, method -> new ArrayList<>()).add(hooker);
    }

    @Override
    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        // This returns a writable preferences file in the given context, and it is the same file
        // the service below reads and edits. In the real framework, a module's remote preferences
        // are read-only and their editor refuses changes.
        return context.getSharedPreferences("xposed_remote_" + group, Context.MODE_PRIVATE);
    }

    /** The binder as the app holds it; kill() plays the framework's process dying, after which each call fails. */
    public final class Service extends Binder {
        private final List<DeathRecipient> recipients = new ArrayList<>();
        private boolean dead;

        public void kill() {
            dead = true;
            for (DeathRecipient recipient : recipients) {
                recipient.binderDied();
            }
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            recipients.add(recipient);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (dead) {
                throw new DeadObjectException();
            }
            data.enforceInterface("io.github.libxposed.service.IXposedService");
            reply.writeNoException();
            if (code == 2) {
                reply.writeInt(API_VERSION);
                return true;
            }
            SharedPreferences prefs = getRemotePreferences(data.readString());
            if (code == 21) {
                Bundle stored = new Bundle();
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    stored.putSerializable(entry.getKey(), (Serializable) entry.getValue());
                }
                reply.writeBundle(stored);
                return true;
            }
            Bundle diff = data.readBundle();
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : diff.keySet()) {
                editor.putStringSet(key, (Set<String>) diff.getSerializable(key));
            }
            return editor.commit();
        }
    }
}
