/*
 * Unit tests of packet encoding and decoding. They cover CPacket, LpPacket, Interest and Data
 * round trips through Encoder and Block, packet kind detection from the first identifier's type,
 * refusal of foreign or truncated blocks, and the size steps of variable-length integers. The
 * helper encoded checks that wireEncode's return equals the buffer length and then parses the
 * buffer back into a Block, so every round trip also checks that count.
 */
import component.Identifier;
import component.Payload;
import component.TTL;

import encoding.Block;
import encoding.Encoder;
import encoding.SizeT;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

import org.junit.Test;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;

import static org.junit.Assert.*;

public class CodecTest {

    /**
     * A fixed CPacket with source, destination, a five-byte payload and ttl 300, reused by several
     * tests.
     */
    static CPacket cPacket() throws Exception {
        Payload payload = new Payload();
        payload.setValue("hello".getBytes());
        TTL ttl = new TTL();
        ttl.setTtl(300);
        return new CPacket(new Identifier("/src/a/b"), new Identifier("/dst/c"), payload, ttl);
    }

    static Block encoded(encoding.IEncodingAble packet) throws Exception {
        Encoder encoder = new Encoder();
        encoder.encoderReset(new SizeT(8800), new SizeT(0));
        // A fresh encoder starts empty, so wireEncode's return must equal the total bytes in the
        // buffer.
        assertEquals(packet.wireEncode(encoder), encoder.getBuffer().length);
        return new Block(encoder.getBuffer(), true);
    }

    @Test
    public void cPacketRoundTrip() throws Exception {
        CPacket sent = cPacket();
        assertTrue(sent.encodeSelf());
        MINPacket minPacket = new MINPacket();
        // Decodes the self-encoded bytes generically as a MINPacket first, then rebuilds the
        // CPacket from its fields, which tests the two-step path.
        assertTrue(minPacket.wireDecode(new Block(sent.getRawData(), true)));
        CPacket got = new CPacket().createCPacketByMINPacket(minPacket);
        assertEquals("/src/a/b", got.getSrcIdentifier().toUri());
        assertEquals("/dst/c", got.toUri());
        assertEquals(300, got.getTtl().ttl);
        assertArrayEquals("hello".getBytes(), got.getValue());

        CPacket decoded = new CPacket();
        // The direct path: wireDecode on the output of wireEncode.
        assertTrue(decoded.wireDecode(encoded(sent)));
        assertEquals("/dst/c", decoded.toUri());
    }

    @Test
    public void lpPacketCarriesCPacket() throws Exception {
        CPacket cPacket = cPacket();
        cPacket.encodeSelf();
        LpPacket sent = new LpPacket();
        // 70000 is above 0xFFFF, so the id does not fit in 16 bits.
        sent.setId(70000);
        sent.setFragmentNum(3);
        sent.setFragmentSeq(2);
        sent.setValue(cPacket.getRawData());
        LpPacket got = new LpPacket();
        assertTrue(got.wireDecode(encoded(sent)));
        assertEquals(70000, got.getId());
        assertEquals(3, got.getFragmentNum());
        assertEquals(2, got.getFragmentSeq());
        // decodeSelf parses the carried CPacket bytes, which gives access to the raw payload.
        assertTrue(got.decodeSelf());
        assertArrayEquals("hello".getBytes(), got.getRawPayload());
    }

    @Test
    public void interestAndDataRoundTripAndPacketTypes() throws Exception {
        Interest interest = new Interest();
        interest.identifier = new Identifier("/min/ask");
        interest.payload.setValue("q".getBytes());
        Data data = new Data();
        data.identifier = new Identifier("/min/answer");
        data.payload.setValue("a".getBytes());

        MINPacket minPacket = new MINPacket();
        // This MINPacket is reused for later decodes; each decode replaces only the fields present
        // in the new block.
        minPacket.wireDecode(encoded(interest));
        // 0x67 is Interest's identifier wrap type, which getPacketType reads from the first
        // identifier.
        assertEquals(0x67, minPacket.getPacketType().value);
        Interest gotInterest = new Interest().createInterestByMINPacket(minPacket);
        assertEquals("/min/ask", gotInterest.identifier.toUri());
        assertArrayEquals("q".getBytes(), gotInterest.payload.getValue());

        Data gotData = new Data();
        assertTrue(gotData.wireDecode(encoded(data)));
        assertEquals(0x68, gotData.minPacket.getPacketType().value);
        assertEquals("/min/answer", gotData.identifier.toUri());
        assertArrayEquals("a".getBytes(), gotData.payload.getValue());

        // The CPacket's first identifier carries 0x66, so the kind switches on the reused
        // MINPacket.
        minPacket.wireDecode(encoded(cPacket()));
        assertEquals(0x66, minPacket.getPacketType().value);
    }

    @Test
    public void refusedBlocksAndMissingFields() throws Exception {
        // An LpPacket refuses a TLV of type 0xFB with an empty value by returning false, not by
        // throwing.
        assertFalse(new LpPacket().wireDecode(new Block(TLV.encode(0xFB), true)));
        CPacket cPacket = cPacket();
        // With the payload set to null before the fields are filled, rebuilding a CPacket from
        // those fields must give null.
        cPacket.payload.setValue(null);
        cPacket.fillDataToFields();
        assertNull(new CPacket().createCPacketByMINPacket(cPacket.minPacket));
        // Type 0x05 with length 9 is followed by only one value byte, so the Block constructor
        // throws.
        assertThrows(encoding.BlockException.class, () -> new Block(new byte[]{0x05, 0x09, 0x01}, true));
    }

    @Test
    public void vlIntLengthSteps() throws Exception {
        // Each value sits at the edge of a size step: 252 takes one byte, 253 and 0xFFFF take
        // three, 0x10000 and 0xFFFFFFFF take five, and 0x100000000 takes nine.
        long[] values = {252, 253, 0xFFFF, 0x10000, 0xFFFFFFFFL, 0x100000000L};
        int[] sizes = {1, 3, 3, 5, 5, 9};
        for (int i = 0; i < values.length; i++) {
            Encoder encoder = new Encoder();
            encoder.encoderReset(new SizeT(16), new SizeT(0));
            // Prepending 0 first makes the tested number land in front of it, so the buffer is a
            // valid TLV with the tested type and length 0 that Block can parse.
            encoder.prependVarNumber(new VlInt(0));
            assertEquals(sizes[i], encoder.prependVarNumber(new VlInt(values[i])));
            assertEquals(values[i], new Block(encoder.getBuffer(), true).getType().value);
        }
        // A value above the int range cannot be converted to an int.
        assertThrows(VlIntException.class, () -> new VlInt(0x100000000L).getVlIntValue2Int());
    }
}
