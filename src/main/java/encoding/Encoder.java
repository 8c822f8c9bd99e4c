/*
 * Fills a fixed buffer from its end backward, with start marking the first written byte, so an
 * outer TLV can be written after its contents. encoderReset must run first, because a new encoder
 * has no room.
 */
package encoding;

import java.util.Arrays;

/**
 * Builds an encoding from the back: each prepend goes in front of what is already there.
 */
public class Encoder {
    private byte[] buffer = new byte[0];
    private int start = 0;

    /**
     * Empties the encoder and gives it room for capacity bytes. The second size is not used.
     */
    public boolean encoderReset(SizeT capacity, SizeT reserved) throws EncoderException {
        if (capacity.value < 0 || capacity.value > Integer.MAX_VALUE) {
            throw new EncoderException("Encoder.encoderReset: capacity " + capacity.value + " out of range");
        }
        this.buffer = new byte[(int) capacity.value];
        this.start = this.buffer.length;
        return true;
    }

    public int prependByteArray(byte[] bytes) throws EncoderException {
        if (bytes.length > start) {
            throw new EncoderException("Encoder.prependByteArray: " + bytes.length + " bytes do not fit");
        }
        // Example: with capacity 10, prepending 3 bytes and then 2 moves start from 10 to 7 to 5,
        // and getBuffer returns the 2 bytes followed by the 3.
        start -= bytes.length;
        System.arraycopy(bytes, 0, buffer, start, bytes.length);
        return bytes.length;
    }

    public int prependVarNumber(VlInt number) throws EncoderException {
        return prependByteArray(number.encode());
    }

    /**
     * Exactly the bytes encoded so far.
     */
    public byte[] getBuffer() {
        return Arrays.copyOfRange(buffer, start, buffer.length);
    }
}
