/*
 * Holds one AccessibilityNodeInfo exactly as given; NodeProviderDelegate.createNodeInfo returns
 * it.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/** Wraps one AccessibilityNodeInfo. */
public final class NodeInfoHolder {
    public final AccessibilityNodeInfo info;

    public NodeInfoHolder(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
