/*
 * Builds Interest packets: the constructor fixes the identifier wrap type at 0x67, and
 * createInterestByMINPacket fills a fresh Interest from a decoded MINPacket's fields.
 */
package packet;

/**
 * A packet whose identifier is wrapped as 0x67.
 */
public class Interest extends NamedPacket {

    public Interest() {
        super(0x67);
    }

    /**
     * A new Interest with the values of minPacket's fields, null when one is missing.
     */
    public Interest createInterestByMINPacket(MINPacket minPacket) throws PacketException {
        Interest packet = new Interest();
        return packet.doExtraDataFromFields(minPacket) ? packet : null;
    }
}
