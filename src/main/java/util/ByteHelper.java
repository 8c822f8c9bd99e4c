/*
 * Copies a slice of a byte array: a slice that ends past buf is padded with zero bytes, while a
 * start past buf throws.
 */
package util;

import java.util.Arrays;

public class ByteHelper {

    /**
     * The len bytes of buf from start on.
     */
    public static byte[] getLenBytes(byte[] buf, int start, int len) {
        return Arrays.copyOfRange(buf, start, start + len);
    }
}
