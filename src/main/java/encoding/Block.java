/*
 * Parses one TLV from the front of a byte array into its type, value and exact wire bytes, and on
 * request splits the value into nested Blocks held in an ElementContainer. Sub-elements stay empty
 * until parseSubElements is called.
 */
package encoding;

import java.util.Arrays;

/**
 * One TLV read from the front of a buffer; bytes after it are not part of the block.
 */
public class Block {
    private final VlInt type;
    private final byte[] value;
    private final byte[] wire;
    private ElementContainer subElements = new ElementContainer();

    /**
     * The block always keeps its own copy of the bytes, whatever copy says.
     */
    public Block(byte[] wire, boolean copy) throws BlockException {
        this.type = VlInt.decode(wire, 0);
        int offset = VlInt.encodedSize(wire[0]);
        VlInt length = VlInt.decode(wire, offset);
        offset += VlInt.encodedSize(wire[offset]);
        // A length larger than the bytes that remain, or one whose 8-byte form reads as negative,
        // is rejected here.
        if (length.value < 0 || length.value > wire.length - offset) {
            throw new BlockException("Block: the value runs past the buffer");
        }
        // Example: 11 02 61 62 FF gives type 0x11, value 61 62 and wire 11 02 61 62; the trailing
        // FF is dropped.
        this.value = Arrays.copyOfRange(wire, offset, offset + (int) length.value);
        this.wire = Arrays.copyOf(wire, offset + (int) length.value);
    }

    public VlInt getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] getWire() {
        return wire;
    }

    /**
     * Reads the value as TLVs one after another.
     */
    public boolean parseSubElements() throws BlockException {
        ElementContainer elements = new ElementContainer();
        int offset = 0;
        while (offset < value.length) {
            // Each step parses from the current offset to the end, keeps the first TLV found and
            // moves past its wire length; a bad tail throws and leaves the old sub-elements in
            // place.
            Block element = new Block(Arrays.copyOfRange(value, offset, value.length), true);
            elements.add(element);
            offset += element.wire.length;
        }
        this.subElements = elements;
        return true;
    }

    public ElementContainer getSubElements() {
        return subElements;
    }
}
