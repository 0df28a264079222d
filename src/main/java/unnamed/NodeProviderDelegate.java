/*
 * Each call names a virtual view by its id. performAction returns whether the action was handled.
 */
package unnamed;

import android.os.Bundle;

/** What AccessibilityNodeProviderWrapper hands its calls to. */
public interface NodeProviderDelegate {
    NodeInfoHolder createNodeInfo(int virtualViewId);

    boolean performAction(int virtualViewId, int action, Bundle arguments);
}
