/*
 * Holds the fragment id of an LpPacket, tagged with TYPE inside LpPacketHeader.
 */
package component;

public class LpPacketFragmentId {
    public static final long TYPE = 0x90;

    public long value;

    public LpPacketFragmentId(long value) {
        this.value = value;
    }

    public long getId() {
        return value;
    }
}
