/*
 * Shared encode and decode logic for Interest and Data, which differ only in the identifier wrap
 * type passed to the constructor. On encode, fillDataToFields writes ttl into the
 * dangerous-mutable list, payload into the read-only list and the identifier into the identifier
 * list of the embedded MINPacket, which then produces the wire bytes. On decode,
 * MINPacket.wireDecode fills those lists and extraDataFromFields reads ttl, payload and the first
 * identifier back; wireDecode reports true only if both steps succeed.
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
import encoding.VlInt;

/**
 * What Interest and Data share: one identifier, wrapped with the subclass's type, with ttl and
 * payload, kept in the MINPacket fields as CPacket keeps its own.
 */
public abstract class NamedPacket implements InteractWithField, IEncodingAble {
    public MINPacket minPacket = new MINPacket();

    public TTL ttl = new TTL();
    public Payload payload = new Payload();
    public Identifier identifier = new Identifier();

    private final long identifierType;

    protected NamedPacket(long identifierType) {
        this.identifierType = identifierType;
    }

    @Override
    public boolean fillDataToFields() throws PacketException {
        try {
            // The ttl list is rebuilt on every call, so repeated encodes do not accumulate ttl
            // blocks.
            minPacket.mutableField.mutableDangerousField.clearBlocks();
            Block block = new SelfEncodingBase().selfWireEncode(this.ttl);
            if (block == null) {
                return false;
            }
            minPacket.mutableField.mutableDangerousField.addBlock(block);
            // With a null payload the read-only list is left as it was, so any payload block from
            // an earlier fill or decode stays in place. doExtraDataFromFields needs such a block
            // to succeed.
            if (this.payload.getValue() != null) {
                minPacket.readOnlyField.clearBlocks();
                block = new SelfEncodingBase().selfWireEncode(this.payload);
                if (block == null) {
                    return false;
                }
                minPacket.readOnlyField.addBlock(block);
            }
            minPacket.identifierField.clearIdentifiers();
            // The wrap type comes from the subclass, for example 0x67 for Interest; getPacketType
            // later reads it back from this wrapper.
            minPacket.identifierField.addIdentifier(new IdentifierWrapper(new VlInt(identifierType), this.identifier));
            return true;
        } catch (EncoderException | BlockException | ComponentException e) {
            throw new PacketException(getClass().getSimpleName() + ".fillDataToFields: " + e.getMessage());
        }
    }

    /**
     * Takes payload, ttl and the first identifier from minPacket; false when one is missing.
     */
    protected boolean doExtraDataFromFields(MINPacket minPacket) throws PacketException {
        try {
            // All three lookups happen before anything is decoded. The || chain then stops at the
            // first missing or failing piece, so payload can already be overwritten when the ttl
            // decode fails.
            Block payloadBlock = minPacket.readOnlyField.getBlockByType(new VlInt(Payload.TYPE));
            Block ttlBlock = minPacket.mutableField.mutableDangerousField.getBlockByType(new VlInt(TTL.TYPE));
            IdentifierWrapper identifierWrapper = minPacket.identifierField.getIdentifier(0);
            if (payloadBlock == null || ttlBlock == null || identifierWrapper == null
                    || !this.payload.wireDecode(payloadBlock) || !this.ttl.wireDecode(ttlBlock)) {
                return false;
            }
            // The identifier is assigned only after both payload and ttl have decoded.
            this.identifier = identifierWrapper.getIdentifier();
            return true;
        } catch (ComponentException e) {
            throw new PacketException(getClass().getSimpleName() + ".extraDataFromFields: " + e.getMessage());
        }
    }

    @Override
    public boolean extraDataFromFields() throws PacketException {
        return this.doExtraDataFromFields(this.minPacket);
    }

    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        if (!this.fillDataToFields()) {
            // A failed fill gives -1 without writing anything to the encoder.
            return -1;
        }
        // Forces the outer type back to 0x05, whatever an earlier wireDecode stored there.
        this.minPacket.packetType = new VlInt(0x05);
        return this.minPacket.wireEncode(encoder);
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        // Field extraction runs only if the outer decode returned true.
        return this.minPacket.wireDecode(block) && this.extraDataFromFields();
    }
}
