/*
 * A stateless TypeConverter that hands every value back unchanged. The single shared INSTANCE
 * serves all callers.
 */
package unnamed;

/** Returns what it gets. */
public final class IdentityConverter implements TypeConverter {
    public static final IdentityConverter INSTANCE = new IdentityConverter();

    @Override
    public final Object convert(Object value) {
        return value;
    }
}
