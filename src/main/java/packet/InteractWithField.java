/*
 * Moves a packet's values into and out of its MINPacket fields.
 */
package packet;

/**
 * A packet that keeps its values in the fields of a MINPacket.
 */
public interface InteractWithField {

    boolean fillDataToFields() throws PacketException;

    boolean extraDataFromFields() throws PacketException;
}
