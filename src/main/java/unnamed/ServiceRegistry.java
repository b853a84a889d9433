/*
 * Receives each binder the framework sends: it wraps the binder in a proxy, then either parks the
 * service in pendingServices while no listener is set, or links death handling and binds it at
 * once. Both fields are static and shared with the activity, and the set doubles as the lock here,
 * so an arrival and the listener check cannot interleave.
 */
package unnamed;

import android.os.IBinder;
import android.util.Log;

import java.util.HashSet;

/** Hands the framework's service to the listener; until MainActivity sets one it waits. */
public final class ServiceRegistry {
    public static final HashSet pendingServices = new HashSet();
    public static HostDelegate listener;

    public static void onBinderReceived(IBinder binder) {
        XposedServiceProxy proxy = new XposedServiceProxy();
        proxy.remote = binder;
        ConnectedService connected = new ConnectedService();
        connected.service = proxy;
        synchronized (pendingServices) {
            if (listener == null) {
                pendingServices.add(connected);
                return;
            }
            try {
                DeathHandler deathHandler = new DeathHandler(1);
                deathHandler.service = connected;
                // Linking before onServiceBound means a death during binding still reaches the
                // listener; linking a binder that is already dead throws, which the catch below
                // logs.
                binder.linkToDeath(deathHandler, 0);
                listener.onServiceBound(connected);
            } catch (Throwable th) {
                Log.e("XposedServiceHelper", "onBinderReceived", th);
            }
        }
    }
}
