/*
 * Contract for a link that sends and receives whole LpPackets, sets a receive timeout, closes, and
 * reports its local and remote URIs.
 */
package welmetor;

import packet.LpPacket;

/**
 * One link to the forwarder, carrying one LpPacket per send and per receive.
 */
public interface ITransport {

    boolean send(LpPacket lpPacket) throws WelmeTorException;

    LpPacket receive() throws WelmeTorException;

    /**
     * Milliseconds a receive waits; zero or less leaves the wait as it was.
     */
    boolean setReadTimeout(long duration) throws WelmeTorException;

    void close();

    String getLocalUri();

    String getRemoteUri();
}
