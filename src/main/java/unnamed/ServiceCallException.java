/*
 * Wraps a RemoteException as unchecked, so service calls need no throws clauses.
 */
package unnamed;

import android.os.RemoteException;

/** A call to the Xposed framework's service that failed. */
public final class ServiceCallException extends RuntimeException {
    public ServiceCallException(RemoteException cause) {
        super(cause);
    }
}
