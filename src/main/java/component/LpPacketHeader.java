/*
 * Encodes and decodes the three LpPacket fragment fields as one TLV of TYPE that nests one sub-TLV
 * per field; wireEncode prepends that TLV to an Encoder, and wireDecode reads it back from a
 * Block. Every field starts at 0, so an unset field encodes as zero.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

/**
 * The fragment id, number and sequence of an LpPacket, each a TLV holding a VlInt.
 */
public class LpPacketHeader implements IEncodingAble {
    public static final long TYPE = 0xFB;

    public LpPacketFragmentId lpPacketFragmentId = new LpPacketFragmentId(0);
    public LpPacketFragmentNum lpPacketFragmentNum = new LpPacketFragmentNum(0);
    public LpPacketFragmentSeq lpPacketFragmentSeq = new LpPacketFragmentSeq(0);

    public LpPacketFragmentId getLpPacketFragmentId() {
        return lpPacketFragmentId;
    }

    public void setLpPacketFragmentId(LpPacketFragmentId lpPacketFragmentId) {
        this.lpPacketFragmentId = lpPacketFragmentId;
    }

    public LpPacketFragmentNum getLpPacketFragmentNum() {
        return lpPacketFragmentNum;
    }

    public void setLpPacketFragmentNum(LpPacketFragmentNum lpPacketFragmentNum) {
        this.lpPacketFragmentNum = lpPacketFragmentNum;
    }

    public LpPacketFragmentSeq getLpPacketFragmentSeq() {
        return lpPacketFragmentSeq;
    }

    public void setLpPacketFragmentSeq(LpPacketFragmentSeq lpPacketFragmentSeq) {
        this.lpPacketFragmentSeq = lpPacketFragmentSeq;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException, EncoderException {
        // Always writes id, num and seq in that order; for example, id 1, num 2 and seq 0 give FB
        // 09 90 01 01 91 01 02 92 01 00, and the returned count is 11. An encoder without enough
        // room throws EncoderException.
        return encoder.prependByteArray(TLV.encode(TYPE,
                TLV.encode(LpPacketFragmentId.TYPE, new VlInt(lpPacketFragmentId.value).encode()),
                TLV.encode(LpPacketFragmentNum.TYPE, new VlInt(lpPacketFragmentNum.value).encode()),
                TLV.encode(LpPacketFragmentSeq.TYPE, new VlInt(lpPacketFragmentSeq.value).encode())));
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        // A block of another type leaves every field as it was and reports false, so a caller can
        // try other decoders.
        if (block.getType().value != TYPE) {
            return false;
        }
        try {
            block.parseSubElements();
            ElementContainer fields = block.getSubElements();
            for (int i = 0; i < fields.length(); i++) {
                long type = fields.getBlock(i).getType().value;
                // Each sub-value is read as a VlInt from its first byte; an empty value throws
                // BlockException, which is wrapped below.
                long value = VlInt.decode(fields.getBlock(i).getValue(), 0).value;
                // Unknown sub-types are skipped, a repeated sub-type keeps its last value, and a
                // missing one leaves the current field unchanged.
                if (type == LpPacketFragmentId.TYPE) {
                    lpPacketFragmentId = new LpPacketFragmentId(value);
                } else if (type == LpPacketFragmentNum.TYPE) {
                    lpPacketFragmentNum = new LpPacketFragmentNum(value);
                } else if (type == LpPacketFragmentSeq.TYPE) {
                    lpPacketFragmentSeq = new LpPacketFragmentSeq(value);
                }
            }
            return true;
        } catch (BlockException e) {
            throw new ComponentException("LpPacketHeader.wireDecode: " + e.getMessage());
        }
    }
}
