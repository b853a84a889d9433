// Stand-in for a class of the phone's system server (no such phone here).
package com.android.server.hans;

/** The freezer's strict mode; on its own it blocks every package. */
public class OplusHansRestriction {
    public boolean isBlockedForStrictMode(int type, int uid, String reason, int userId, String pkgName, int pid, int state, boolean screenOn) {
        return true;
    }
}
