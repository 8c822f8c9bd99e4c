/*
 * Integration tests of WelmeTor faces against a local ForwarderStub that is started once for the
 * class on a free port. Each test runs over both a TCP and a UDP face and expects every sent
 * packet to come back. The tests cover URIs and shutdown, plain and quick CPacket forms, Interest,
 * Data and raw MINPacket exchange, receive timeouts, refused connections, empty datagrams and
 * prefix registration.
 */
import component.Identifier;

import org.junit.BeforeClass;
import org.junit.Test;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;

import mgmt.RegisterPrefixHelper;

import welmetor.WelmeTor;
import welmetor.WelmeTorException;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;

import static org.junit.Assert.*;

public class FaceTest {
    static int port;

    @BeforeClass
    public static void startForwarder() throws Exception {
        // Port 0 lets the stub pick a free port, which the faces then connect to.
        port = ForwarderStub.listen(0);
    }

    /**
     * Fresh faces for each call; every test shuts them down itself.
     */
    static WelmeTor[] faces() throws Exception {
        WelmeTor tcp = new WelmeTor();
        assertTrue(tcp.initWithTcp("127.0.0.1", port));
        WelmeTor udp = new WelmeTor();
        assertTrue(udp.initWithUdp("127.0.0.1", port));
        return new WelmeTor[]{tcp, udp};
    }

    static CPacket cPacket(String payload) throws Exception {
        CPacket cPacket = new CPacket();
        cPacket.setSrcIdentifier(new Identifier("/alice"));
        cPacket.setDstIdentifier(new Identifier("/bob/inbox"));
        cPacket.ttl.setTtl(8);
        cPacket.payload.setValue(payload.getBytes());
        return cPacket;
    }

    @Test
    public void urisAndShutDown() throws Exception {
        WelmeTor[] faces = faces();
        // The remote URI is the scheme followed by the socket address text, whose leading slash
        // produces three slashes.
        assertEquals("tcp:///127.0.0.1:" + port, faces[0].getRemoteUri());
        assertTrue(faces[0].getLocalUri().startsWith("tcp:///127.0.0.1:"));
        assertEquals("udp:///127.0.0.1:" + port, faces[1].getRemoteUri());
        assertTrue(faces[1].getLocalUri().startsWith("udp:///127.0.0.1:"));
        for (WelmeTor face : faces) {
            // After shutDown, state is false and a send throws rather than returning false.
            assertTrue(face.shutDown());
            assertFalse(face.state);
            assertThrows(WelmeTorException.class, () -> face.sendCPacket(cPacket("closed")));
        }
    }

    @Test
    public void cPacketsComeBack() throws Exception {
        for (WelmeTor face : faces()) {
            assertTrue(face.sendCPacket(cPacket("plain")));
            CPacket got = face.receiveCPacket(2000);
            assertEquals("/bob/inbox", got.toUri());
            assertArrayEquals("plain".getBytes(), got.getValue());

            assertTrue(face.sendQuickCPacket(cPacket("quick")));
            // A quick CPacket comes back as an LpPacket, and decodeSelf turns its carried bytes
            // into the payload.
            LpPacket quick = face.receiveQuickCPacketV3(2000);
            assertTrue(quick.decodeSelf());
            assertArrayEquals("quick".getBytes(), quick.getRawPayload());

            CPacket encoded = cPacket("v3");
            encoded.encodeSelf();
            // sendQuickCPacketV3 takes already-encoded CPacket bytes, and the returned packet
            // decodes as an ordinary CPacket.
            assertTrue(face.sendQuickCPacketV3(encoded.getRawData()));
            assertArrayEquals("v3".getBytes(), face.receiveCPacket(2000).getValue());
            face.shutDown();
        }
    }

    @Test
    public void interestsDataAndPackets() throws Exception {
        for (WelmeTor face : faces()) {
            Interest interest = new Interest();
            interest.identifier = new Identifier("/ask");
            interest.payload.setValue("q".getBytes());
            Data data = new Data();
            data.identifier = new Identifier("/answer");
            data.payload.setValue("a".getBytes());

            assertTrue(face.sendInterest(interest));
            assertEquals("/ask", face.receiveInterest(2000).identifier.toUri());
            assertTrue(face.sendData(data));
            assertArrayEquals("a".getBytes(), face.receiveData(2000).payload.getValue());

            CPacket cPacket = cPacket("raw");
            cPacket.fillDataToFields();
            // The fields are filled first, because the MINPacket is sent as its holders stand.
            assertTrue(face.sendPacket(cPacket.minPacket));
            MINPacket got = face.receivePacket(2000);
            assertEquals(0x66, got.getPacketType().value);

            // The Interest comes back unread, so receiveCPacket must pass over it and return the
            // CPacket that follows.
            face.sendInterest(interest);
            face.sendCPacket(cPacket("after the interest"));
            assertArrayEquals("after the interest".getBytes(), face.receiveCPacket(2000).getValue());
            face.shutDown();
        }
    }

    @Test
    public void timeoutsAndRefusedConnection() throws Exception {
        for (WelmeTor face : faces()) {
            long start = System.currentTimeMillis();
            // Nothing was sent, so the receive must throw, and not before the 300 ms timeout has
            // passed.
            assertThrows(WelmeTorException.class, () -> face.receiveCPacket(300));
            assertTrue(System.currentTimeMillis() - start >= 300);
            face.shutDown();
        }
        // Binding and then closing a server socket leaves a port with no listener, so the
        // connection is refused.
        ServerSocketChannel closed = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        int closedPort = ((InetSocketAddress) closed.getLocalAddress()).getPort();
        closed.close();
        assertThrows(WelmeTorException.class, () -> new WelmeTor().initWithTcp("127.0.0.1", closedPort));
    }

    @Test
    public void emptyDatagramsGiveNull() throws Exception {
        // A bare datagram channel is the peer here, so the test controls every datagram the face
        // receives.
        DatagramChannel peer = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        WelmeTor face = new WelmeTor();
        face.initWithUdp("127.0.0.1", ((InetSocketAddress) peer.getLocalAddress()).getPort());
        face.sendCPacket(cPacket("hello"));
        // The face's address is learned from its first datagram.
        SocketAddress faceAddress = peer.receive(ByteBuffer.allocate(9000));
        for (int i = 0; i < 3; i++) {
            // Three empty datagrams, one for each receive below; each must give null.
            peer.send(ByteBuffer.allocate(0), faceAddress);
        }
        assertNull(face.receiveCPacket(2000));
        assertNull(face.receiveInterest(2000));
        assertNull(face.receiveData(2000));
        face.shutDown();
        peer.close();
    }

    @Test
    public void registersPrefixes() throws Exception {
        for (WelmeTor face : faces()) {
            // Registering /alice through the forwarder must succeed.
            assertTrue(face.registerIdentifier(new Identifier("/alice"), 2000, new RegisterPrefixHelper()));
            WelmeTorException refused = assertThrows(WelmeTorException.class,
                    () -> face.registerIdentifier(new Identifier("/"), 2000, new RegisterPrefixHelper()));
            // Registering the root identifier is refused with a message containing "prefix is
            // empty".
            assertTrue(refused.getMessage().contains("prefix is empty"));
            face.shutDown();
        }
    }
}
