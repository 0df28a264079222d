/*
 * Holds one LifecycleRegistry, fixed at construction, so its users share the same count and flag.
 */
package unnamed;

/** Gives LifecycleFragment the registry it reports starts and resumes to. */
public final class LifecycleRegistryHolder {
    public final LifecycleRegistry registry;

    public LifecycleRegistryHolder(LifecycleRegistry registry) {
        this.registry = registry;
    }
}
