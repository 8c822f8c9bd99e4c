/*
 * Holds the fragment sequence of an LpPacket, tagged with TYPE inside LpPacketHeader.
 */
package component;

public class LpPacketFragmentSeq {
    public static final long TYPE = 0x92;

    public long value;

    public LpPacketFragmentSeq(long value) {
        this.value = value;
    }

    public long getFragmentSeq() {
        return value;
    }
}
