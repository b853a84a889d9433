/*
 * A binder client written by hand: each call writes the interface token and group name, adds a
 * Bundle only for an update, and reads back a Bundle only for a read. Remote failures come out as
 * ServiceCallException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Calls the Xposed framework's service: 21 reads a preference group, 22 stores changed keys. */
public final class XposedServiceProxy {
    public IBinder remote;

    public Bundle requestRemotePreferences(String group) {
        return call(21, group, null);
    }

    public void updateRemotePreferences(String group, Bundle diff) {
        call(22, group, diff);
    }

    private Bundle call(int code, String group, Bundle diff) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("io.github.libxposed.service.IXposedService");
            data.writeString(group);
            // A null diff marks a read: requestRemotePreferences passes null, so nothing follows
            // the group name and a Bundle is read back.
            if (diff != null) {
                data.writeBundle(diff);
            }
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, before any result is read.
            reply.readException();
            return diff == null ? reply.readBundle() : null;
        } catch (RemoteException e) {
            throw new ServiceCallException(e);
        } finally {
            // Both parcels go back to the pool whether the call returned or threw.
            reply.recycle();
            data.recycle();
        }
    }
}
