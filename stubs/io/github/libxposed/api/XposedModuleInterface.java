// Stand-in for the Xposed API (not served by a registry): only the members that MainHook calls.
package io.github.libxposed.api;

/** The callbacks that the framework calls on a module, with their parameters. */
public interface XposedModuleInterface {
    default void onModuleLoaded(ModuleLoadedParam param) {
    }

    default void onSystemServerStarting(SystemServerStartingParam param) {
    }

    default void onPackageReady(PackageReadyParam param) {
    }

    default boolean onHotReloading(HotReloadingParam param) {
        return false;
    }

    default void onHotReloaded(HotReloadedParam param) {
    }

    final class ModuleLoadedParam {
    }

    final class SystemServerStartingParam {
        public final ClassLoader classLoader;

        public SystemServerStartingParam(ClassLoader classLoader) {
            this.classLoader = classLoader;
        }
    }

    final class PackageReadyParam {
        public final String packageName;
        public final ClassLoader classLoader;

        public PackageReadyParam(String packageName, ClassLoader classLoader) {
            this.packageName = packageName;
            this.classLoader = classLoader;
        }
    }

    final class HotReloadingParam {
    }

    final class HotReloadedParam {
    }
}
