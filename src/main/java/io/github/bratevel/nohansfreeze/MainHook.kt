package io.github.bratevel.nohansfreeze

import android.content.SharedPreferences
import android.util.Log
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModule
import io.github.libxposed.api.XposedModuleInterface
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("SpellCheckingInspection")
class MainHook : XposedModule() {

    // A null key (preferences cleared) also triggers a refresh
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == null || key == KEY_WHITELIST_PKGS) refreshWhitelist(prefs)
    }

    private val hooked = AtomicBoolean(false)
    private var remotePrefs: SharedPreferences? = null

    /**
     * Hooked methods read the whitelist on other threads. The set is always replaced as a whole,
     * never changed in place, so a reader sees either the old set or the new one.
     */
    @Volatile
    private var whitelist: Set<String> = emptySet()

    @Volatile
    private var getPkgNameMethod: Method? = null

    private fun logBoth(priority: Int, msg: String, t: Throwable? = null) {
        // Because this is a compile-time false, all logging is suppressed, including errors and
        // warnings.
        if (!ENABLE_LOGGING) return
        if (t != null) log(priority, TAG, msg, t) else log(priority, TAG, msg)
    }

    override fun onModuleLoaded(param: XposedModuleInterface.ModuleLoadedParam) {
        super.onModuleLoaded(param)
        initPreferences()
    }

    override fun onSystemServerStarting(param: XposedModuleInterface.SystemServerStartingParam) {
        super.onSystemServerStarting(param)
        logBoth(Log.INFO, "onSystemServerStarting triggered")
        initPreferences()
        hookHansFramework(param.classLoader)
    }

    override fun onPackageReady(param: XposedModuleInterface.PackageReadyParam) {
        super.onPackageReady(param)
        // The hooks are installed only in the system server, which is reported under either of
        // these names.
        val isTarget = param.packageName == "system" || param.packageName == "android"
        if (!isTarget) return
        logBoth(Log.INFO, "onPackageReady(${param.packageName}) triggered")
        initPreferences()
        hookHansFramework(param.classLoader)
    }

    override fun onHotReloading(param: XposedModuleInterface.HotReloadingParam): Boolean {
        // Returning true accepts the hot reload. onHotReloaded then sets up the preferences again.
        return true
    }

    override fun onHotReloaded(param: XposedModuleInterface.HotReloadedParam) {
        super.onHotReloaded(param)
        initPreferences()
    }

    private fun initPreferences() {
        // initPreferences runs from several callbacks. Only the first successful fetch registers
        // the listener, so it is never registered twice. If getRemotePreferences throws,
        // remotePrefs stays null and the next call tries again.
        if (remotePrefs == null) {
            runCatching {
                remotePrefs = getRemotePreferences(PREF_NAME)
                remotePrefs?.let {
                    refreshWhitelist(it)
                    it.registerOnSharedPreferenceChangeListener(prefListener)
                }
            }.onFailure {
                logBoth(Log.WARN, "Failed to init remote preferences", it)
            }
        }
    }

    private fun refreshWhitelist(prefs: SharedPreferences) {
        // Defensive copy of the returned StringSet
        whitelist = prefs.getStringSet(KEY_WHITELIST_PKGS, emptySet())?.toSet() ?: emptySet()
        logBoth(Log.INFO, "Whitelist refreshed, count=${whitelist.size}: $whitelist")
    }

    /**
     * Safely extract the package name of an OplusHansPackage via pure reflection.
     * - No compile-time dependency on the internal HANS class
     * - Method is cached on first successful lookup
     * - Returns null if the lookup or the call fails
     */
    private fun extractPkgName(obj: Any?): String? {
        if (obj == null) return null

        // Fast path: the method is already cached
        val cached = getPkgNameMethod
        return if (cached != null) {
            runCatching {
                // Any failure, including a result that is not a String, gives null. isWhitelisted
                // treats null as not whitelisted, so the original method runs.
                cached.invoke(obj) as? String
            }.getOrNull()
        } else {
            // Slow path: look up and cache the method
            runCatching {
                val method = obj.javaClass.getMethod("getPkgName")
                // The Method is taken from the class of the first object that resolves it, and
                // every later call reuses it.
                getPkgNameMethod = method
                method.invoke(obj) as? String
            }.getOrNull()
        }
    }

    private fun isWhitelisted(pkgName: String?): Boolean {
        // Null or empty names never match, even if the stored set holds an empty string.
        if (pkgName.isNullOrEmpty()) return false
        return pkgName in whitelist
    }

    private fun hookHansFramework(classLoader: ClassLoader) {
        // Both onSystemServerStarting and onPackageReady reach this method, so the flag makes sure
        // the hooks are installed only once.
        if (!hooked.compareAndSet(false, true)) return

        // Load the target class before entering the hook block
        val hansKlass = runCatching {
            classLoader.loadClass("com.android.server.hans.OplusHansPackage")
        }.onFailure {
            logBoth(Log.ERROR, "Failed to load OplusHansPackage", it)
            // Clearing the flag lets a later callback try again with another class loader. Once
            // the class loads, the flag stays set even if some hooks below fail, so failed hooks
            // are never retried.
            hooked.set(false)
        }.getOrNull() ?: return

        // 1. Exclude whitelisted packages from freezing via OplusHansImportance.isImportantPkg
        runCatching {
            @Suppress("LocalVariableName")
            val klass_HansImportance = classLoader.loadClass("com.android.server.hans.OplusHansImportance")
            // This method has three overloads (2, 3 and 4 parameters). We hook all of them.
            val overload2 = klass_HansImportance.getDeclaredMethod(
                "isImportantPkg", hansKlass, Int::class.javaPrimitiveType
            )
            val overload3 = klass_HansImportance.getDeclaredMethod(
                "isImportantPkg", hansKlass, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType
            )
            val overload4 = klass_HansImportance.getDeclaredMethod(
                "isImportantPkg",
                hansKlass, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java
            )
            // Hook all the discovered overloads
            listOf(overload2, overload3, overload4).forEach { method ->
                hook(method).intercept { chain -> interceptIsImportantPkg(this, chain) }
            }
            logBoth(Log.INFO, "Hooked OplusHansImportance.isImportantPkg (all 3 overloads)")
        }.onFailure {
            logBoth(Log.ERROR, "Failed to hook OplusHansImportance.isImportantPkg", it)
        }

        // 2. Block freezing of whitelisted packages via HansCGroup.hansFreezeLocked
        runCatching {
            val cGroupKlass = classLoader.loadClass("com.android.server.hans.freeze.HansCGroup")
            val method = cGroupKlass.getDeclaredMethod("hansFreezeLocked", hansKlass, String::class.java)
            hook(method).intercept { chain -> interceptHansFreezeLocked(this, chain) }
            logBoth(Log.INFO, "Hooked HansCGroup.hansFreezeLocked")
        }.onFailure {
            logBoth(Log.ERROR, "Failed to hook HansCGroup.hansFreezeLocked", it)
        }

        // 3. Exclude whitelisted packages via OplusHansRestriction.isBlockedForStrictMode
        //    Signature: 8 parameters; the package name is at index 4.
        runCatching {
            val restrictionKlass = classLoader.loadClass("com.android.server.hans.OplusHansRestriction")
            val method = restrictionKlass.getDeclaredMethod(
                "isBlockedForStrictMode",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,         // package name
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType
            )
            hook(method).intercept { chain -> interceptBlockedForStrictMode(this, chain) }
            logBoth(Log.INFO, "Hooked OplusHansRestriction.isBlockedForStrictMode")
        }.onFailure {
            logBoth(Log.ERROR, "Failed to hook OplusHansRestriction.isBlockedForStrictMode", it)
        }
    }

    // Hook 1 interceptor: Probe the OplusHansPackage argument via reflection; return true if whitelisted.
    private fun interceptIsImportantPkg(
        module: MainHook,
        chain: XposedInterface.Chain
    ): Any? {
        val obj = chain.getArg(0)
        // Returning true skips the original method entirely.
        if (module.isWhitelisted(module.extractPkgName(obj))) return true
        return chain.proceed()
    }

    // Hook 2 interceptor: Probe the OplusHansPackage argument via reflection; if whitelisted, block the freeze.
    private fun interceptHansFreezeLocked(
        module: MainHook,
        chain: XposedInterface.Chain
    ): Any? {
        val obj = chain.getArg(0)
        val pkgName = module.extractPkgName(obj)
        if (module.isWhitelisted(pkgName)) {
            module.logBoth(Log.INFO, "Blocked hansFreezeLocked for $pkgName")
            // Returning false skips the original, so no freeze takes place.
            return false
        }
        return chain.proceed()
    }

    // Hook 3 interceptor: If the package name (arg index 4) is whitelisted, return false so it is not blocked.
    private fun interceptBlockedForStrictMode(
        module: MainHook,
        chain: XposedInterface.Chain
    ): Any? {
        // If index 4 is not a String, pkgName is null and the call proceeds unchanged.
        val pkgName = chain.getArg(4) as? String
        if (module.isWhitelisted(pkgName)) return false
        return chain.proceed()
    }

    companion object {
        /**
         * Debug logging toggle.
         */
        private const val ENABLE_LOGGING = false

        private const val TAG = "NoHansFreeze"
        const val PREF_NAME = "nohans_whitelist"
        const val KEY_WHITELIST_PKGS = "whitelist_pkgs"
    }
}
