/*
 * Stand-in for the forwarder (a host program that routes for other machines, not rebuilt). It
 * listens for faces over TCP and UDP on 127.0.0.1 at one port and sends every LpPacket back to
 * the face it came from, but an Interest under /min-mir/mgmt/localhost: that one is answered with
 * a Data of the same identifier carrying the ControlResponse (200 for a prefix of one or more
 * components, 400 for an empty one).
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=ForwarderStub [-Dexec.args="9696"]
 */

import com.google.gson.Gson;

import component.Identifier;

import encoding.Block;
import encoding.Encoder;
import encoding.SizeT;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import mgmt.ControlResponse;

import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;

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

    /** What goes back to the face for lpPacket: itself, or the answer to a management command. */
    static LpPacket answer(LpPacket lpPacket) {
        try {
            MINPacket minPacket = new MINPacket();
            minPacket.wireDecode(new Block(lpPacket.getValue(), true));
            Interest interest = new Interest().createInterestByMINPacket(minPacket);
            if (minPacket.getPacketType().value != 0x67 || interest == null
                    || !interest.identifier.toUri().startsWith("/min-mir/mgmt/localhost/")) {
                return lpPacket;
            }
            ControlResponse response = new ControlResponse();
            response.type = interest.identifier.toUri();
            Identifier prefix = new Identifier(new String(interest.payload.getValue(), StandardCharsets.UTF_8));
            // Only whether the prefix is empty decides the code, and nothing is recorded. A
            // registration therefore never changes what later packets get back, unlike a
            // forwarder, which adds a route for the prefix.
            response.code = prefix.components.isEmpty() ? 400 : 200;
            response.msg = prefix.components.isEmpty() ? "prefix is empty" : "registered " + prefix.toUri();
            Data data = new Data();
            data.identifier = interest.identifier;
            data.payload.setValue(new Gson().toJson(response).getBytes(StandardCharsets.UTF_8));
            Encoder encoder = new Encoder();
            encoder.encoderReset(new SizeT(8800), new SizeT(0));
            data.wireEncode(encoder);
            LpPacket reply = new LpPacket();
            reply.setId(lpPacket.getId());
            reply.setFragmentNum(1);
            reply.setValue(encoder.getBuffer());
            return reply;
        } catch (Exception e) {
            return lpPacket;
        }
    }
}
