/*
 * A single-method interface, so a lambda can supply the conversion.
 */
package unnamed;

/** Converts a value for a TypeBinding. */
public interface TypeConverter {
    Object convert(Object value);
}
