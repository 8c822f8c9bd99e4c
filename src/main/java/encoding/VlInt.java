/*
 * Encodes and decodes variable-length numbers: encode picks the smallest form that holds the
 * value, encodedSize reads the length from the first byte, and decode checks that the buffer holds
 * the whole number before reading it.
 */
package encoding;

/**
 * A variable-length number: one byte below 253; 253, 254, 255 followed by 2, 4, 8 bytes
 * big-endian.
 */
public class VlInt {
    public long value;

    public VlInt(long value) {
        this.value = value;
    }

    public int getVlIntValue2Int() throws VlIntException {
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new VlIntException("VlInt.getVlIntValue2Int: " + Long.toUnsignedString(value) + " is beyond int");
        }
        return (int) value;
    }

    public byte[] encode() {
        // 253 and above need the marker form, so 252 is the largest one-byte value.
        if (value >= 0 && value < 253) {
            return new byte[]{(byte) value};
        }
        // A negative value takes the 8-byte form.
        int size = (value >= 0 && value <= 0xFFFF) ? 2 : (value >= 0 && value <= 0xFFFFFFFFL) ? 4 : 8;
        byte[] wire = new byte[1 + size];
        wire[0] = (byte) (size == 2 ? 253 : size == 4 ? 254 : 255);
        for (int i = 0; i < size; i++) {
            // Bytes fill from the last position backward; for example, 300 gives FD 01 2C, and 253
            // gives FD 00 FD.
            wire[size - i] = (byte) (value >>> (8 * i));
        }
        return wire;
    }

    /**
     * The number of bytes of the VlInt whose first byte is first.
     */
    public static int encodedSize(byte first) {
        int marker = first & 0xFF;
        return marker < 253 ? 1 : marker == 253 ? 3 : marker == 254 ? 5 : 9;
    }

    public static VlInt decode(byte[] buf, int offset) throws BlockException {
        if (offset >= buf.length || offset + encodedSize(buf[offset]) > buf.length) {
            throw new BlockException("VlInt.decode: the number runs past the buffer");
        }
        int size = encodedSize(buf[offset]);
        if (size == 1) {
            return new VlInt(buf[offset] & 0xFF);
        }
        long value = 0;
        // Multi-byte values are read big-endian after the marker; a 9-byte form with its top bit
        // set gives a negative long.
        for (int i = 1; i < size; i++) {
            value = (value << 8) | (buf[offset + i] & 0xFF);
        }
        return new VlInt(value);
    }
}
