/*
 * Comparators chain here through target: the order the tests expect (whitelisted, then modules,
 * then label) comes from kind 1 wrapping kind 2 and kind 2 wrapping kind 0, so each key only
 * decides the ties left by the one before it.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;

import io.github.bratevel.nohansfreeze.MainActivity;

/**
 * Orders apps, picked by kind. Kind 0 (target: the activity) puts whitelisted apps first. The
 * others wrap another comparator (target), ask it first and break its ties with their own key:
 * kind 2 puts Xposed modules first, kind 1 sorts by label A-Z ignoring case.
 */
public final class AppComparator implements Comparator {
    public final int kind;
    public Object target;

    public AppComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        AppEntry a = (AppEntry) first;
        AppEntry b = (AppEntry) second;
        if (kind == 0) {
            Set scope = ((MainActivity) target).scope;
            // Negating makes true sort first: a whitelisted app gives false, so a listed and an
            // unlisted app compare as Boolean.compare(false, true), which is -1, and the listed
            // one goes first.
            return Boolean.compare(!scope.contains(a.packageName), !scope.contains(b.packageName));
        }
        // For kinds 1 and 2, target must hold another AppComparator, or this cast throws.
        int result = ((AppComparator) target).compare(first, second);
        if (result != 0) {
            return result;
        }
        if (kind == 2) {
            return Boolean.compare(!a.isXposedModule, !b.isXposedModule);
        }
        // Ignoring case keeps "zoom module" between "Battery Module" and later labels by letters
        // alone.
        return a.label.compareToIgnoreCase(b.label);
    }
}
