/*
 * Stand-in for the forwarder (a host program that routes for other machines, not rebuilt). It
 * listens for faces over TCP and UDP on 127.0.0.1 at one port and sends every LpPacket back to
 * the face it came from.
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=ForwarderStub [-Dexec.args="9696"]
 */

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import packet.LpPacket;

import welmetor.TcpTransport;
import welmetor.Transport;
import welmetor.WelmeTorException;

public class ForwarderStub {

    public static void main(String[] args) throws IOException {
        int port = listen(args.length > 0 ? Integer.parseInt(args[0]) : 9696);
        System.out.println("forwarder stand-in listening on 127.0.0.1:" + port + " (tcp and udp)");
    }

    /** Serves TCP and UDP on 127.0.0.1:port (0 picks a free one) and returns the port. */
    public static int listen(int port) throws IOException {
        ServerSocketChannel tcp = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port));
        int bound = ((InetSocketAddress) tcp.getLocalAddress()).getPort();
        DatagramChannel udp = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", bound));
        new Thread(() -> {
            while (tcp.isOpen()) {
                try {
                    SocketChannel channel = tcp.accept();
                    new Thread(() -> serve(channel)).start();
                } catch (IOException e) {
                    System.out.println("ForwarderStub: " + e.getMessage());
                }
            }
        }).start();
        new Thread(() -> {
            Transport codec = new Transport();
            ByteBuffer buffer = ByteBuffer.allocate(65536);
            while (udp.isOpen()) {
                try {
                    buffer.clear();
                    SocketAddress face = udp.receive(buffer);
                    byte[] bytes = new byte[buffer.flip().remaining()];
                    buffer.get(bytes);
                    udp.send(ByteBuffer.wrap(codec.encodeLpPacket2ByteArray(answer(codec.parseByteArray2LpPacket(bytes)))), face);
                } catch (IOException | WelmeTorException e) {
                    System.out.println("ForwarderStub: " + e.getMessage());
                }
            }
        }).start();
        return bound;
    }

    static void serve(SocketChannel channel) {
        TcpTransport transport = new TcpTransport();
        try {
            transport.init(channel);
            while (true) {
                transport.send(answer(transport.receive()));
            }
        } catch (WelmeTorException e) {
            transport.close();
        }
    }

    /** What goes back to the face for lpPacket. */
    static LpPacket answer(LpPacket lpPacket) {
        return lpPacket;
    }
}
