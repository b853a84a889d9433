// Stand-in for a class of the phone's system server (no such phone here).
package com.android.server.hans;

/** Tells which packages the freezer must spare; on its own it spares none. */
public class OplusHansImportance {
    public boolean isImportantPkg(OplusHansPackage pkg, int uid) {
        return false;
    }

    public boolean isImportantPkg(OplusHansPackage pkg, int uid, boolean strict) {
        return false;
    }

    public boolean isImportantPkg(OplusHansPackage pkg, int uid, boolean strict, String reason) {
        return false;
    }
}
