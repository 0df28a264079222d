/*
 * Adapts a NodeProviderDelegate to the platform AccessibilityNodeProvider. Node creation and
 * actions are forwarded to the delegate, and text search always returns null.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public abstract class AccessibilityNodeProviderWrapper extends AccessibilityNodeProvider {
    public final NodeProviderDelegate delegate;

    public AccessibilityNodeProviderWrapper(NodeProviderDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        NodeInfoHolder node = delegate.createNodeInfo(virtualViewId);
        // A null holder from the delegate means there is no node for that id, so null goes back to
        // the framework; otherwise the wrapped info is returned.
        return node == null ? null : node.info;
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Searching by text is not supported.
        return null;
    }


    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // The delegate's boolean answers whether the action was handled.
        return delegate.performAction(virtualViewId, action, arguments);
    }


}
