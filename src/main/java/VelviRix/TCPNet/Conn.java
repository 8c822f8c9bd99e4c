/*
 * Wraps a connected SocketChannel: writeV1 frames a payload with BC_Encoder and writes all of it,
 * read takes one frame back through BC_Encoder.DecodeTcp, and close releases the channel; errors
 * are printed rather than thrown.
 */
package VelviRix.TCPNet;

import VelviRix.Encoding.BC_Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * One connection carrying BC_Encoder frames.
 */
public class Conn {
    public SocketChannel channel;

    public Conn(SocketChannel channel) {
        this.channel = channel;
    }

    public boolean writeV1(byte[] message) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(BC_Encoder.Encode(message));
            // One write may take only part of the buffer, so writing repeats until every framed
            // byte is sent.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            return true;
        } catch (IOException e) {
            System.out.println("Conn.writeV1: " + e.getMessage());
            return false;
        }
    }

    /**
     * The payload of the next frame; an empty array when no frame could be read.
     */
    public byte[] read() {
        byte[] pkg = BC_Encoder.DecodeTcp(channel);
        // An empty payload and a failed read both come back as a zero-length array, so callers
        // cannot tell them apart.
        return pkg == null ? new byte[0] : pkg;
    }

    public void close() {
        try {
            // Failures on close are printed and swallowed, so cleanup paths can call close without
            // a try.
            channel.close();
        } catch (IOException e) {
            System.out.println("Conn.close: " + e.getMessage());
        }
    }
}
