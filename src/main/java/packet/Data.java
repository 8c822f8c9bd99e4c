/*
 * A NamedPacket constructed with type 0x68; createDataByMINPacket ignores the receiver and builds
 * a fresh Data from a MINPacket's fields.
 */
package packet;

/**
 * A packet whose identifier is wrapped as 0x68.
 */
public class Data extends NamedPacket {

    public Data() {
        super(0x68);
    }

    /**
     * A new Data with the values of minPacket's fields, null when one is missing.
     */
    public Data createDataByMINPacket(MINPacket minPacket) throws PacketException {
        Data packet = new Data();
        return packet.doExtraDataFromFields(minPacket) ? packet : null;
    }
}
