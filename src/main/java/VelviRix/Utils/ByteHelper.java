/*
 * Static conversions with no state; each is the exact inverse of the other.
 */
package VelviRix.Utils;

/**
 * Four-byte big-endian conversions used by the BC_Encoder frame header.
 */
public class ByteHelper {

    public static byte[] int32ToByteArray(int value) {
        // Example: 258 gives {0, 0, 1, 2}, and -1 gives four 0xFF bytes.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int byteArrayToInt32(byte[] bytes) {
        // Masking each byte with 0xFF stops sign extension, so {0, 0, 1, 0x80} reads as 384 rather
        // than a negative value; an array shorter than four bytes throws.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
