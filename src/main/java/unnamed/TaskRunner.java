/*
 * Hands download tasks to a cached thread pool while a host is set. The constructor leaves host
 * null, so run drops every task until the caller assigns it. stop only clears the host: tasks
 * already queued keep going, and later tasks are dropped.
 */
package unnamed;

import com.briteno.xzapp.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs downloads off the UI thread for its host, until stop(). */
public final class TaskRunner {
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public ActivityHost host;

    /** The caller sets the host. */
    public TaskRunner(MainActivity activity) {
    }

    /** Starts the task unless the host has gone. */
    public final void run(Runnable task) {
        if (host != null) {
            executor.execute(task);
        }
    }

    public final void stop() {
        host = null;
    }
}
