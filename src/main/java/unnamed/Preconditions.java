/*
 * Returns its argument so the check can be used inline. On null it throws NullPointerException
 * with a message naming the argument.
 */
package unnamed;

/** Argument checks. */
public final class Preconditions {
    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return reference;
    }
}
