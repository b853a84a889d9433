/*
 * A plain record of one app's label, package name and two flags set by the loader.
 */
package unnamed;

/** One installed app as the list shows it. */
public final class AppEntry {
    public String label;
    public String packageName;
    public boolean isSystem;
    public boolean isXposedModule;
}
