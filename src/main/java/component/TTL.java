/*
 * Encodes and decodes a hop limit as a TLV of TYPE whose value is a VlInt.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

/**
 * Hop limit of a packet, its value a VlInt.
 */
public class TTL implements IEncodingAble {
    public static final long TYPE = 0xD4;

    public int ttl;

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public int wireEncode(Encoder encoder) throws EncoderException {
        // Example: ttl 64 encodes as D4 01 40.
        return encoder.prependByteArray(TLV.encode(TYPE, new VlInt(ttl).encode()));
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        if (block.getType().value != TYPE) {
            return false;
        }
        try {
            // An empty value throws BlockException, and a number outside 0 to Integer.MAX_VALUE
            // throws VlIntException; both are rethrown as ComponentException.
            this.ttl = VlInt.decode(block.getValue(), 0).getVlIntValue2Int();
            return true;
        } catch (BlockException | VlIntException e) {
            throw new ComponentException("TTL.wireDecode: " + e.getMessage());
        }
    }
}
