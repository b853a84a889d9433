// Stand-in for the Xposed API (not served by a registry): only the members that MainHook calls.
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

/** What the framework offers a module. */
public interface XposedInterface {
    HookBuilder hook(Method origin);

    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, Throwable tr);

    SharedPreferences getRemotePreferences(String group);

    interface HookBuilder {
        void intercept(Hooker hooker);
    }

    /** Runs in place of the hooked method; chain.proceed() runs the next hooker or the original. */
    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface Chain {
        Object getArg(int index);

        Object proceed() throws Throwable;
    }
}
