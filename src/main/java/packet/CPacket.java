/*
 * Converts between a flat packet view (source and destination identifiers, TTL, payload) and the
 * field-based MINPacket it travels in. doFillDataToFields writes the TTL into the mutable
 * dangerous field, the payload into the read-only field and the two identifiers into the
 * identifier field; doExtraDataFromFields reads them back from the same places and positions.
 * wireEncode runs the fill on the packet's own minPacket before encoding it, and wireDecode
 * decodes into that minPacket before extracting, so both directions depend on the same field
 * layout.
 */
package packet;

import component.ComponentException;
import component.Identifier;
import component.IdentifierWrapper;
import component.Payload;
import component.TTL;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SelfEncodingBase;
import encoding.SizeT;
import encoding.VlInt;

import mgmt.MgmtException;

public class CPacket implements InteractWithField, IEncodingAble {
    /**
     * Field-level form of this packet; fillDataToFields writes it and extraDataFromFields reads
     * it, so the plain fields and this object can drift apart between those calls.
     */
    public MINPacket minPacket = new MINPacket();

    public TTL ttl = new TTL();
    public Payload payload = new Payload();

    public Identifier srcIdentifier = new Identifier();
    public Identifier dstIdentifier = new Identifier();

    /**
     * Stays null until encodeSelf succeeds; a later failed encodeSelf leaves the previous bytes in
     * place.
     */
    public byte[] rawData = null;


    public CPacket() {

    }

    public CPacket(Identifier srcIdentifier, Identifier dstIdentifier, Payload payload, TTL ttl) {
        this.srcIdentifier = srcIdentifier;
        this.dstIdentifier = dstIdentifier;
        this.payload = payload;
        this.ttl = ttl;
    }


    public byte[] getRawData() {
        return this.rawData;
    }

    public boolean encodeSelf() {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(8800), new SizeT(0))) {
                return false;
            }
            // A negative length marks failure and returns false before rawData is touched.
            int bufLen = this.wireEncode(encoder);
            if (bufLen < 0) {
                return false;
            }
            this.rawData = encoder.getBuffer();
            return true;
        } catch (EncoderException | PacketException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建一个新的CPacket：复制当前CPacket中的Signature，
     * 并从minPacket中取出其它字段的数据。
     *
     * @param minPacket
     * @return 取数据失败时返回null
     * @throws PacketException
     */
    public CPacket createCPacketByMINPacket(MINPacket minPacket) throws PacketException {
        try {
            CPacket cPacket = new CPacket();
            // The signatures come from this packet's minPacket, so calling this on a fresh CPacket
            // copies whatever an empty signature field holds.
            cPacket.minPacket.signatureField.setSignatures(this.minPacket.signatureField.getSignatures());
            if (cPacket.doExtraDataFromFields(minPacket)) {
                return cPacket;
            }
            return null;

        } catch (PacketException e) {
            // Rewrapping adds this method's name to the message but drops the original stack
            // trace.
            throw new PacketException("CPacket.createCPacketByMINPacket: " + e.getMessage());
        }

    }

    public Identifier getSrcIdentifier() {
        return srcIdentifier;
    }

    public void setSrcIdentifier(Identifier srcIdentifier) {
        this.srcIdentifier = srcIdentifier;
    }

    public Identifier getDstIdentifier() {

        return dstIdentifier;
    }

    public void setDstIdentifier(Identifier dstIdentifier) {
        this.dstIdentifier = dstIdentifier;
    }

    public TTL getTtl() {
        return ttl;
    }

    public void setTtl(TTL ttl) {
        this.ttl = ttl;
    }

    public String toUri() throws PacketException {
        try {
            return this.dstIdentifier.toUri();
        } catch (ComponentException e) {
            throw new PacketException("CPacket.toUri() :" + e.getMessage());
        }
    }

    public byte[] getValue() {
        return this.payload.getValue();
    }


    /**
     * 把ttl、payload以及源/目的Identifier写入minPacket的对应字段。
     *
     * @param minPacket
     * @return
     */

    public boolean doFillDataToFields(MINPacket minPacket) throws PacketException {
        try {
            // Clearing first keeps exactly one TTL block in the field no matter how often this is
            // called.
            minPacket.mutableField.mutableDangerousField.clearBlocks(); // 暂且清空MutableDangerousField里面的数据。
            Block block = new SelfEncodingBase().selfWireEncode(this.ttl);
            if (block == null) {
                return false;
            }
            minPacket.mutableField.mutableDangerousField.addBlock(block);
            //enter Payload
            if (this.payload.getValue() != null) {
                // Clearing happens only when a payload value exists; with a null value the
                // read-only field keeps its earlier blocks, so a payload from a previous fill or
                // decode stays and gets encoded.
                minPacket.readOnlyField.clearBlocks();   //暂且清空原有的block
                block = new SelfEncodingBase().selfWireEncode(this.payload);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            // This check runs after the TTL and payload blocks were written, so throwing here
            // leaves minPacket partly updated.
            if (this.srcIdentifier == null || this.dstIdentifier == null) {
                throw new PacketException("CPacket.fillDataToFields: SrcIdentifier or DstIdentifier is null.");
            }
            minPacket.identifierField.clearIdentifiers();

            // Source goes in first and destination second; doExtraDataFromFields reads them back
            // by index 0 and 1.
            IdentifierWrapper srcIdentifierWrapper = new IdentifierWrapper(new VlInt(0x0066), this.srcIdentifier);
            IdentifierWrapper dstIdentifierWrapper = new IdentifierWrapper(new VlInt(0x0066), this.dstIdentifier);
            minPacket.identifierField.addIdentifier(srcIdentifierWrapper);
            minPacket.identifierField.addIdentifier(dstIdentifierWrapper);
            return true;

        } catch (EncoderException | BlockException | ComponentException | MgmtException e) {
            throw new PacketException("CPacket.fillDataToFields: " + e.getMessage());
        }

    }

    /**
     * 把数据写入自身的minPacket，调用doFillDataToFields(MINPacket minPacket)。
     *
     * @return
     * @throws PacketException
     */
    @Override
    public boolean fillDataToFields() throws PacketException {
        return this.doFillDataToFields(this.minPacket);
    }

    /**
     * 从minPacket中取出payload、ttl以及源/目的Identifier，
     * 分别存储到CPacket的field中。
     *
     * @param minPacket
     * @return
     * @throws PacketException
     */
    public boolean doExtraDataFromFields(MINPacket minPacket) throws PacketException {
        try {
            // The payload comes from the Payload block of the read-only field, the ttl from the
            // TTL block of the mutable field. A missing block returns false rather than throwing.
            Block payloadBlock = minPacket.readOnlyField.getBlockByType(new VlInt(Payload.TYPE));
            // So a packet filled with a null payload value, into a minPacket with no earlier
            // payload block, cannot be read back.
            if (payloadBlock == null) {
                return false;
            }
            if (!this.payload.wireDecode(payloadBlock)) {
                return false;
            }

            Block ttlBlock = minPacket.mutableField.mutableDangerousField.getBlockByType(new VlInt(TTL.TYPE));
            if (ttlBlock == null) {
                return false;
            }
            if (!this.ttl.wireDecode(ttlBlock)) {
                return false;
            }
            IdentifierWrapper srcIdentifierWrapper = minPacket.identifierField.getIdentifier(0);
            if (srcIdentifierWrapper == null) {
                return false;
            }
            IdentifierWrapper dstIdentifierWrapper = minPacket.identifierField.getIdentifier(1);
            if (dstIdentifierWrapper == null) {
                return false;
            }
            // Identifiers are replaced only after all four parts were found, but payload and ttl
            // were already decoded into this object, so a false return can leave them changed.
            this.srcIdentifier = srcIdentifierWrapper.getIdentifier();
            this.dstIdentifier = dstIdentifierWrapper.getIdentifier();
            return true;
        } catch (ComponentException e) {
            throw new PacketException("CPacket.extraDataFromFields: " + e.getMessage());
        }


    }

    @Override
    public boolean extraDataFromFields() throws PacketException {
        return this.doExtraDataFromFields(this.minPacket);
    }

    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        if (!this.fillDataToFields()) {
            return -1;
        }
        // The type is set after filling and overrides any type the minPacket carried, such as one
        // set by an earlier wireDecode.
        this.minPacket.packetType = new VlInt(0x05);
        return this.minPacket.wireEncode(encoder);
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        // Decoding replaces the contents of this packet's own minPacket before the fields are
        // extracted from it.
        if (!this.minPacket.wireDecode(block)) {
            return false;
        }
        return this.extraDataFromFields();
    }
}
