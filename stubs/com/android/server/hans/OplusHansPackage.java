// Stand-in for a class of the phone's system server (no such phone here).
package com.android.server.hans;

/** A package as the system server's freezer sees it. */
public class OplusHansPackage {
    private final String pkgName;

    public OplusHansPackage(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
