/*
 * Converts an Identifier plus its packet-type VlInt to nested TLV bytes and back: encode writes
 * one component TLV per component inside an outer TLV of that type, and decode rebuilds the list
 * from a Block's sub-elements.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.TLV;
import encoding.VlInt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An identifier with the type that tells what kind of packet it names (0x66 CPacket, 0x67
 * Interest, 0x68 Data). On the wire: a TLV of that type holding one component TLV per component.
 */
public class IdentifierWrapper {
    public VlInt type;
    public Identifier identifier;

    public IdentifierWrapper(VlInt type, Identifier identifier) throws ComponentException {
        if (identifier == null) {
            throw new ComponentException("IdentifierWrapper: identifier is null");
        }
        this.type = type;
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public byte[] encode() {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (String component : identifier.components) {
            // Example: "/a/b" with type 0x67 gives 67 06 11 01 61 11 01 62.
            value.writeBytes(TLV.encode(Identifier.COMPONENT_TYPE, component.getBytes(StandardCharsets.UTF_8)));
        }
        return TLV.encode(type.value, value.toByteArray());
    }

    public static IdentifierWrapper decode(Block block) throws BlockException, ComponentException {
        // Every sub-element becomes a component whatever its own type; a malformed value throws
        // BlockException, and an empty value gives "/".
        block.parseSubElements();
        ElementContainer components = block.getSubElements();
        Identifier identifier = new Identifier();
        for (int i = 0; i < components.length(); i++) {
            identifier.components.add(new String(components.getBlock(i).getValue(), StandardCharsets.UTF_8));
        }
        // The wrapper keeps the block's own type, so decoding never checks that it is 0x66, 0x67
        // or 0x68.
        return new IdentifierWrapper(block.getType(), identifier);
    }
}
