/*
 * Marker interface: host callbacks are lifecycle observers and add no members.
 */
package unnamed;

public interface HostCallbacks extends LifecycleObserver {
}
