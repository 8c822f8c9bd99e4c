/*
 * Models the link-layer packet: a TLV of type 0xFA whose body holds a header block (sub-type 0xFB)
 * carrying fragment id, number and sequence, and a payload block (sub-type 0xCC). The fragment
 * accessors read and write through the header; wireEncode and wireDecode handle the outer TLV, and
 * decodeSelf parses the payload bytes as an encoded MINPacket to pull out the inner packet's
 * payload.
 */
package packet;

import component.ComponentException;
import component.LpPacketFragmentId;
import component.LpPacketFragmentNum;
import component.LpPacketFragmentSeq;
import component.LpPacketHeader;
import component.Payload;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

public class LpPacket implements IEncodingAble {

    public LpPacketHeader lpPacketHeader = new LpPacketHeader();
    public Payload payload = new Payload();

    /**
     * Set only by a successful decodeSelf; holds the inner packet's payload, not this packet's own
     * payload bytes.
     */
    private byte[] rawPayload = null;

    public byte[] getRawPayload() {
        return rawPayload;
    }

    // 把payload解码为CPacket，并保存其payload内容到rawPayload。
    public boolean decodeSelf() {
        try {
            byte[] payload = this.payload.getValue();
            Block block = new Block(payload, true);
            MINPacket minPacket = new MINPacket();
            if(!minPacket.wireDecode(block)) {
                return false;
            }
            // A fresh CPacket is used, so the signatures it copies come from an empty minPacket;
            // only the payload of the result is kept.
            CPacket cPacket = new CPacket().createCPacketByMINPacket(minPacket);
            if (cPacket == null) {
                return false;
            }
            rawPayload = cPacket.payload.getValue();
            return true;
        } catch (BlockException | PacketException e) {
            e.printStackTrace();
            return false;
        }
    }

    public LpPacket() {

    }

    public LpPacket(LpPacketHeader lpPacketHeader, Payload payload) {
        this.lpPacketHeader = lpPacketHeader;
        this.payload = payload;
    }

    // builder settings.
    public void setId(long fragmentId) {
        this.lpPacketHeader.setLpPacketFragmentId(new LpPacketFragmentId(fragmentId));
    }

    /**
     * This and the other getters read from the header, so they reflect whatever wireDecode or a
     * setter put there last.
     */
    public long getId() {
        return this.lpPacketHeader.getLpPacketFragmentId().getId();
    }

    public void setFragmentNum(long fragmentNum) {
        this.lpPacketHeader.setLpPacketFragmentNum(new LpPacketFragmentNum(fragmentNum));
    }

    public long getFragmentNum() {
        return this.lpPacketHeader.getLpPacketFragmentNum().getFragmentNum();
    }

    public void setFragmentSeq(long fragmentSeq) {
        this.lpPacketHeader.setLpPacketFragmentSeq(new LpPacketFragmentSeq(fragmentSeq));
    }

    public long getFragmentSeq() {
        return this.lpPacketHeader.getLpPacketFragmentSeq().getFragmentSeq();
    }

    public void setValue(byte[] value) {
        this.payload.setValue(value);
    }

    public byte[] getValue() {
        return this.payload.getValue();
    }


    /**
     * 依次编码header、payload，再前置长度和类型0xFA。
     *
     * @param encoder
     * @return 编码的总长度，失败时返回-1
     * @throws PacketException
     */
    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        // Header and payload are encoded first and the length and type are prepended afterwards,
        // so the length can count bytes already in the encoder.
        int totalLength = 0;
        int tmpLen = 0;
        try {


            tmpLen = this.lpPacketHeader.wireEncode(encoder);
            if (tmpLen < 0) {
                return -1;
            }

            totalLength += tmpLen;
            tmpLen = this.payload.wireEncode(encoder);
            if (tmpLen < 0) {
                return -1;
            }

            totalLength += tmpLen;
            // The length value covers the header and payload only: a 10-byte header and 20-byte
            // payload give a length value of 30, and if the length prefix takes n bytes and the
            // type m bytes, the method returns 30 + n + m.
            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmpLen < 0) {
                return -1;
            }

            totalLength += tmpLen;
            tmpLen = encoder.prependVarNumber(new VlInt(0x00FA));
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;
            return totalLength;
        } catch (ComponentException | EncoderException e) {
            throw new PacketException("LpPacket.wireEncode: " + e.getMessage());
        }
    }

    /**
     * 把Block数据对象解码为LpPacket的payload和header。
     *
     * @param block
     * @return
     * @throws PacketException
     */

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        try {
            // A block of any other type returns false before its sub-elements are parsed.
            if (!TLV.expectType(block.getType(), new VlInt(0x00FA))) {
                return false;
            }
            if (!block.parseSubElements()) {
                return false;
            }
            ElementContainer elementContainer = block.getSubElements();
            // Sub-elements of unknown type are skipped. A missing header or payload is not
            // reported: the method still returns true and that field keeps its earlier content,
            // while a repeated one is decoded again into the same object.
            for (int i = 0; i < elementContainer.length(); i++) {
                Block newBlock = elementContainer.getBlock(i);
                int type = newBlock.getType().getVlIntValue2Int();
                switch (type) {
                    case 0x00CC:
                        if (!this.payload.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    case 0x00FB:
                        if (!this.lpPacketHeader.wireDecode(newBlock)) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        } catch (VlIntException | BlockException | ComponentException e) {
            throw new PacketException("LpPacket.wireDecode: " + e.getMessage());
        }

    }
}
