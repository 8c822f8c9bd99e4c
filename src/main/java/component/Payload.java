/*
 * Carries raw bytes in a TLV of TYPE, encoded and decoded unchanged.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;

public class Payload implements IEncodingAble {
    public static final long TYPE = 0xCC;

    public byte[] value;

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException, EncoderException {
        // The returned count covers the whole TLV, header included: a 3-byte value gives CC 03
        // plus the three bytes, 5 in all.
        return encoder.prependByteArray(TLV.encode(TYPE, value));
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        if (block.getType().value != TYPE) {
            return false;
        }
        // Keeps the block's value array itself, not a copy, so a later change to one shows in the
        // other.
        this.value = block.getValue();
        return true;
    }
}
