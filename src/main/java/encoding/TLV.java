/*
 * Builds TLV byte arrays and compares TLV types by their numbers.
 */
package encoding;

import java.io.ByteArrayOutputStream;

/**
 * Type, length, value: the type and the length of the value as VlInts, then the value.
 */
public class TLV {

    public static boolean expectType(VlInt type, VlInt expected) {
        // Two distinct VlInt objects with equal numbers match.
        return type.value == expected.value;
    }

    /**
     * One TLV whose value is the given parts one after another.
     */
    public static byte[] encode(long type, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            value.writeBytes(part);
        }
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.writeBytes(new VlInt(type).encode());
        // The length counts only the joined value bytes; for example, type 0xCC with parts {1} and
        // {2, 3} gives CC 03 01 02 03.
        wire.writeBytes(new VlInt(value.size()).encode());
        wire.writeBytes(value.toByteArray());
        return wire.toByteArray();
    }
}
