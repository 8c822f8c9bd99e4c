/*
 * Models the network packet as an outer TLV whose value holds field TLVs in a fixed order:
 * identifiers (0x20), signatures (0x21), read-only blocks (0x22), and a mutable field (0x23) that
 * wraps one dangerous-mutable block list (0x24). wireEncode builds each field's bytes from the
 * nested holder classes and prepends the whole TLV to the caller's Encoder. wireDecode walks the
 * sub-elements of a parsed Block, dispatches on their type and fills those same holders. The
 * holders are public, so packet classes such as NamedPacket fill them before encoding and read
 * them after decoding.
 */
package packet;

import component.ComponentException;
import component.IdentifierWrapper;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.TLV;
import encoding.VlInt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The network packet: a TLV of type packetType holding the identifier, signature, read-only and
 * mutable fields, each a TLV of its own.
 */
public class MINPacket {
    public static final long IDENTIFIER_FIELD_TYPE = 0x20;
    public static final long SIGNATURE_FIELD_TYPE = 0x21;
    public static final long READ_ONLY_FIELD_TYPE = 0x22;
    public static final long MUTABLE_FIELD_TYPE = 0x23;
    public static final long MUTABLE_DANGEROUS_FIELD_TYPE = 0x24;

    /**
     * Outer TLV type written by wireEncode. wireDecode overwrites it with the decoded block's
     * type, and NamedPacket.wireEncode resets it to 0x05 before encoding.
     */
    public VlInt packetType = new VlInt(0x05);
    public IdentifierField identifierField = new IdentifierField();
    public SignatureField signatureField = new SignatureField();
    public BlockField readOnlyField = new BlockField();
    public MutableField mutableField = new MutableField();

    /**
     * The type of the first identifier (0x66 CPacket, 0x67 Interest, 0x68 Data), null when there is
     * none.
     */
    public VlInt getPacketType() {
        // The kind is read from the first identifier wrapper's type, not from packetType, so a
        // packet whose identifier list is empty has no kind.
        IdentifierWrapper first = identifierField.getIdentifier(0);
        return first == null ? null : first.type;
    }

    public int wireEncode(Encoder encoder) throws PacketException {
        try {
            // Fields are built inside out. Each holder yields a complete TLV, and the outer
            // TLV.encode joins them as its value, so the argument order here is the wire order.
            // The mutable field is written as a 0x23 TLV around only the 0x24 TLV. CodecTest
            // checks that the returned count equals the encoded buffer length.
            return encoder.prependByteArray(TLV.encode(packetType.value,
                    identifierField.encode(),
                    signatureField.encode(SIGNATURE_FIELD_TYPE),
                    readOnlyField.encode(READ_ONLY_FIELD_TYPE),
                    TLV.encode(MUTABLE_FIELD_TYPE, mutableField.mutableDangerousField.encode(MUTABLE_DANGEROUS_FIELD_TYPE))));
        } catch (EncoderException e) {
            // Encoder failures are rethrown as PacketException, with the method name prefixed to
            // the message.
            throw new PacketException("MINPacket.wireEncode: " + e.getMessage());
        }
    }

    public boolean wireDecode(Block block) throws PacketException {
        try {
            // Any outer type is accepted here; the packet classes decide from the identifiers what
            // the packet is.
            this.packetType = block.getType();
            block.parseSubElements();
            ElementContainer fields = block.getSubElements();
            // Unknown field types are skipped. A field that occurs twice replaces the first,
            // because each holder's decode replaces its list. A field absent from the block leaves
            // its holder's earlier contents in place, which matters when one MINPacket is decoded
            // more than once.
            for (int i = 0; i < fields.length(); i++) {
                Block field = fields.getBlock(i);
                long type = field.getType().value;
                if (type == IDENTIFIER_FIELD_TYPE) {
                    identifierField.decode(field);
                } else if (type == SIGNATURE_FIELD_TYPE) {
                    signatureField.decode(field);
                } else if (type == READ_ONLY_FIELD_TYPE) {
                    readOnlyField.decode(field);
                } else if (type == MUTABLE_FIELD_TYPE) {
                    // Inside 0x23, only 0x24 children are read. If there are several, the last one
                    // wins, because each decode replaces the list.
                    field.parseSubElements();
                    for (int j = 0; j < field.getSubElements().length(); j++) {
                        if (field.getSubElements().getBlock(j).getType().value == MUTABLE_DANGEROUS_FIELD_TYPE) {
                            mutableField.mutableDangerousField.decode(field.getSubElements().getBlock(j));
                        }
                    }
                }
            }
            // Returns true whenever no exception occurs; a malformed sub-block surfaces as a
            // PacketException instead of false.
            return true;
        } catch (BlockException | ComponentException e) {
            throw new PacketException("MINPacket.wireDecode: " + e.getMessage());
        }
    }

    /**
     * Ordered identifier wrappers. Order matters because getPacketType and NamedPacket both read
     * index 0.
     */
    public static class IdentifierField {
        public List<IdentifierWrapper> identifiers = new ArrayList<>();

        public void clearIdentifiers() {
            // Assigns a new list rather than clearing the old one, so a list obtained earlier
            // through the public field keeps its entries.
            identifiers = new ArrayList<>();
        }

        public void addIdentifier(IdentifierWrapper identifier) {
            identifiers.add(identifier);
        }

        /**
         * The i-th identifier, null past the end.
         */
        public IdentifierWrapper getIdentifier(int i) {
            // Only the upper bound is checked; a negative i goes straight to List.get.
            return i < identifiers.size() ? identifiers.get(i) : null;
        }

        byte[] encode() {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            for (IdentifierWrapper identifier : identifiers) {
                // Each wrapper's own TLV is appended in list order, so an empty list yields a 0x20
                // TLV with an empty value.
                value.writeBytes(identifier.encode());
            }
            return TLV.encode(IDENTIFIER_FIELD_TYPE, value.toByteArray());
        }

        void decode(Block field) throws BlockException, ComponentException {
            field.parseSubElements();
            // Clearing first makes decode a replacement, not an append to earlier identifiers.
            clearIdentifiers();
            for (int i = 0; i < field.getSubElements().length(); i++) {
                addIdentifier(IdentifierWrapper.decode(field.getSubElements().getBlock(i)));
            }
        }
    }

    /**
     * Blocks kept whole, each found by its type.
     */
    public static class BlockField {
        /**
         * Whole blocks in insertion order; encode writes them back in this same order.
         */
        public List<Block> blocks = new ArrayList<>();

        public void clearBlocks() {
            blocks = new ArrayList<>();
        }

        public void addBlock(Block block) {
            blocks.add(block);
        }

        /**
         * The first block of the given type, null when there is none.
         */
        public Block getBlockByType(VlInt type) {
            for (Block block : blocks) {
                // Matching is delegated to TLV.expectType. The first match in list order wins, so
                // a later block of the same type is never returned.
                if (TLV.expectType(block.getType(), type)) {
                    return block;
                }
            }
            return null;
        }

        byte[] encode(long fieldType) {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            for (Block block : blocks) {
                // Each block is written from its stored wire bytes, so a block that was decoded
                // earlier is re-emitted unchanged.
                value.writeBytes(block.getWire());
            }
            return TLV.encode(fieldType, value.toByteArray());
        }

        void decode(Block field) throws BlockException {
            field.parseSubElements();
            // The parsed sub-elements are copied into a fresh list, which replaces any earlier
            // blocks.
            blocks = new ArrayList<>(field.getSubElements());
        }
    }

    public static class SignatureField extends BlockField {

        /**
         * Returns the live list; changes to it change what encode writes.
         */
        public List<Block> getSignatures() {
            return blocks;
        }

        public void setSignatures(List<Block> signatures) {
            // Stores the caller's list itself, so later addBlock calls on this field also modify
            // the caller's list.
            blocks = signatures;
        }
    }

    public static class MutableField {
        /**
         * The only mutable content that wireEncode and wireDecode carry is this dangerous-mutable
         * list.
         */
        public BlockField mutableDangerousField = new BlockField();
    }
}
