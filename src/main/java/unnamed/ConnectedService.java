/*
 * Wraps one proxy so the registry, the death handler and the activity share one object.
 */
package unnamed;

/** A connected Xposed framework service: its proxy sits in service. */
public final class ConnectedService {
    public XposedServiceProxy service;
}
