/*
 * Holds the fragment number of an LpPacket, tagged with TYPE inside LpPacketHeader.
 */
package component;

public class LpPacketFragmentNum {
    public static final long TYPE = 0x91;

    public long value;

    public LpPacketFragmentNum(long value) {
        this.value = value;
    }

    public long getFragmentNum() {
        return value;
    }
}
