// Stand-in for a class of the phone's system server (no such phone here).
package com.android.server.hans.freeze;

import com.android.server.hans.OplusHansPackage;

/** Freezes packages; on its own it freezes every package it is asked to. */
public class HansCGroup {
    public boolean hansFreezeLocked(OplusHansPackage pkg, String reason) {
        return true;
    }
}
