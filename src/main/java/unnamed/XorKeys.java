/*
 * One static final byte array that any code reads directly. The field cannot be reassigned.
 */
package unnamed;

/**
 * The key that unmasks MainActivity's start URL. It is not part of this source: with an empty key
 * the decoding fails, and MainActivity falls back to its error page.
 */
public final class XorKeys {
    public static final byte[] key = new byte[0];
}
