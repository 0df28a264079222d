/*
 * startedCount begins at 0 and pendingStart at true. The only method forwards ON_RESUME on every
 * call and reads neither field.
 */
package unnamed;

/** Counts started activities; ON_START goes to the dispatcher while pendingStart is set. */
public final class LifecycleRegistry {
    public int startedCount;
    public boolean pendingStart = true;
    public final LifecycleDispatcher dispatcher;

    public LifecycleRegistry(LifecycleDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void onActivityResumed() {
        dispatcher.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
    }
}
