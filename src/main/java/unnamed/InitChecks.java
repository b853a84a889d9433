/*
 * Throws Kotlin's uninitialized-property error naming the field, for a view field read before it
 * was bound.
 */
package unnamed;

import kotlin.UninitializedPropertyAccessException;

/** Reports a view field that is read before onCreate bound it. */
public final class InitChecks {
    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }
}
