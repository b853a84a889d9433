/*
 * Linked to a service's binder, so on death the current listener drops that service; listener is
 * read when the death arrives, not when the link is made.
 */
package unnamed;

import android.os.IBinder;

/** Tells the service listener that the framework's binder of service died. */
public final class DeathHandler implements IBinder.DeathRecipient {
    public final int kind;
    public ConnectedService service;

    public DeathHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void binderDied() {
        ServiceRegistry.listener.onServiceDied(service);
    }
}
