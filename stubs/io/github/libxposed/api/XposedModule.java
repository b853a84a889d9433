// Stand-in for the Xposed API (not served by a registry): only the members that MainHook calls.
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

/** A module's base class: it passes its calls to the framework that attached it. */
public abstract class XposedModule implements XposedInterface, XposedModuleInterface {
    private XposedInterface framework;

    public final void attachFramework(XposedInterface framework) {
        this.framework = framework;
    }

    @Override
    public final HookBuilder hook(Method origin) {
        return framework.hook(origin);
    }

    @Override
    public final void log(int priority, String tag, String msg) {
        framework.log(priority, tag, msg);
    }

    @Override
    public final void log(int priority, String tag, String msg, Throwable tr) {
        framework.log(priority, tag, msg, tr);
    }

    @Override
    public final SharedPreferences getRemotePreferences(String group) {
        return framework.getRemotePreferences(group);
    }
}
