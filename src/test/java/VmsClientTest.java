/*
 * Drives BC_API and MIS_API against a VmsStub on a free port and checks the Code returned for
 * right and wrong input. It also checks that a port with no server gives null, and that
 * BC_Encoder.DecodeTcp rejects damaged frames. The stub is started once per class, and its static
 * maps are shared by all tests in the JVM, including KeyChainExampleTest. For that reason each
 * test uses its own user names, identity path and phone number, and the tests can run in any
 * order.
 */
import CydeZa.MIS_API;
import CydeZa.Model.MISAuthenticationRequest;
import CydeZa.Model.MISGetValidIdentityRequest;
import CydeZa.Model.MISRegisterRequest;
import CydeZa.Model.MISResetPasswordRequest;
import CydeZa.Model.MISUploadEncryptedPrikeyRequest;
import VelviRix.BC_API;
import VelviRix.Encoding.BC_Encoder;
import VelviRix.Model.DeleteMachineInfoFromUser;
import VelviRix.Model.GetVerificationCode;
import VelviRix.Model.LoginRequest;
import VelviRix.Model.LoginWithSignRequest;
import VelviRix.Model.RegisterRequest;
import VelviRix.Model.RegisterWithSignRequest;
import VelviRix.Model.ResetPassword;
import VelviRix.Model.VpnServerInfoRequest;
import VelviRix.TCPNet.Message.NetworkResponse;

import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class VmsClientTest {
    static int port;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port, so this stub does not clash with the one
        // KeyChainExampleTest binds to 12345.
        port = ((InetSocketAddress) VmsStub.listen(0).getLocalAddress()).getPort();
    }

    static BC_API bc() {
        // A new client is built for every call because the stub answers one frame per connection
        // and then closes it.
        return new BC_API("127.0.0.1", port, 0);
    }

    @Test
    public void registerAndLogin() {
        assertEquals(200, bc().register(new RegisterRequest("plain", "pw", "1", "", "p@mail", "dev")).Code);
        // The same name again gives 400, since the stub keeps the first registration and refuses
        // duplicates.
        assertEquals(400, bc().register(new RegisterRequest("plain", "pw", "1", "", "p@mail", "dev")).Code);
        assertEquals(200, bc().login(new LoginRequest("plain", "pw", "m")).Code);
        assertEquals(400, bc().login(new LoginRequest("plain", "wrong", "m")).Code);

        // The reply's Data is the certificate text the stub built from Name and Pubkey. The next
        // login hands that text back.
        NetworkResponse registered = bc().register(new RegisterWithSignRequest(1, "signed", "pw", "2", "", "s@mail", "dev", "", "04ab", 0, 0, "1", new byte[]{1, 2}));
        assertEquals(200, registered.Code);
        String cert = new String(registered.Data);
        assertEquals(200, bc().login(new LoginWithSignRequest("signed", "pw", cert, new byte[]{1}, "m")).Code);
        // The stub compares the certificate only when the request carries a Signature. Any text
        // other than the stored certificate gives 400 even with the right password.
        assertEquals(400, bc().login(new LoginWithSignRequest("signed", "pw", "other", new byte[]{1}, "m")).Code);
    }

    @Test
    public void vpnListSmsCodeDeleteMachineAndReset() {
        // The result is ignored: this call only creates the user that the VPN, SMS and reset calls
        // below need.
        bc().register(new RegisterRequest("vpnuser", "pw", "3", "", "v@mail", "dev"));
        NetworkResponse vpn = bc().getVpnServerInfo(new VpnServerInfoRequest(1, "vpnuser"));
        assertEquals(200, vpn.Code);
        // Data is the raw text of vpn-servers.json, so this checks that the file holds a JSON
        // array.
        assertTrue(JsonParser.parseString(new String(vpn.Data)).isJsonArray());
        assertEquals(400, bc().getVpnServerInfo(new VpnServerInfoRequest(1, "nobody")).Code);

        // The stub returns the six-digit code in Data and files it under phone "3". The delete
        // calls below must use that same phone.
        String code = new String(bc().getSMSCode(new GetVerificationCode("vpnuser", "3")).Data);
        assertEquals(400, bc().deleteMachineInfoFromUser(new DeleteMachineInfoFromUser("vpnuser", "m", "3", "x" + code)).Code);
        // The stub does not consume the code, so the correct code still works after the failed try
        // above.
        assertEquals(200, bc().deleteMachineInfoFromUser(new DeleteMachineInfoFromUser("vpnuser", "m", "3", code)).Code);

        assertEquals(400, bc().resetPasswd(new ResetPassword("vpnuser", "wrong", "new", "", null, "1")).Code);
        // This changes the stored password to "new", which is why the next login uses it.
        assertEquals(200, bc().resetPasswd(new ResetPassword("vpnuser", "pw", "new", "", null, "1")).Code);
        assertEquals(200, bc().login(new LoginRequest("vpnuser", "new", "m")).Code);
    }

    @Test
    public void identityService() {
        // The same stub port serves MIS commands as well, because the stub switches on Type and
        // Command, not on the port.
        MIS_API mis = new MIS_API("127.0.0.1", port, 0);
        String code = new String(mis.getSMSMessage(new MISAuthenticationRequest("/id", "9")).Data);
        // "bad" can never equal a code formatted as six digits, so registration is refused.
        assertEquals(400, mis.registerMIS(new MISRegisterRequest("/id", "04ab", "pw", "enc", "9", "bad")).Code);
        assertEquals(200, mis.registerMIS(new MISRegisterRequest("/id", "04ab", "pw", "enc", "9", code)).Code);
        // With the right password and code, Data is the stored PrikeyEncrypted value, here still
        // "enc".
        assertEquals("enc", new String(mis.getValidIdentityMIS(new MISGetValidIdentityRequest("/id", "pw", "9", code)).Data));
        assertEquals(400, mis.getValidIdentityMIS(new MISGetValidIdentityRequest("/id", "wrong", "9", code)).Code);
        assertEquals(400, mis.resetPasswordMIS(new MISResetPasswordRequest("/id", "wrong", "pw2", "enc2", "9", code)).Code);
        // After this call the password is "pw2" and the key is "enc2". The upload below that uses
        // the old "pw" must therefore fail, and only "pw2" is accepted.
        assertEquals(200, mis.resetPasswordMIS(new MISResetPasswordRequest("/id", "pw", "pw2", "enc2", "9", code)).Code);
        assertEquals(400, mis.uploadEncryptedPrikeyMIS(new MISUploadEncryptedPrikeyRequest("/id", "pw", "enc3", "9", code)).Code);
        assertEquals(200, mis.uploadEncryptedPrikeyMIS(new MISUploadEncryptedPrikeyRequest("/id", "pw2", "enc3", "9", code)).Code);
    }

    @Test
    public void noServerGivesNull() throws Exception {
        ServerSocketChannel closed = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        int closedPort = ((InetSocketAddress) closed.getLocalAddress()).getPort();
        // Closing the channel frees the port it was given. The login below connects to a port with
        // nothing listening, and the test expects null rather than an exception.
        closed.close();
        assertNull(new BC_API("127.0.0.1", closedPort, 0).login(new LoginRequest("a", "b", "c")));
    }

    /** DecodeTcp of raw bytes written by a peer. */
    static byte[] decode(byte[] wire) throws Exception {
        // A loopback server, client and accepted peer are opened together. try-with-resources
        // closes all three even when decoding throws.
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
             SocketChannel client = SocketChannel.open(server.getLocalAddress());
             SocketChannel peer = server.accept()) {
            peer.write(ByteBuffer.wrap(wire));
            // Shutting down output gives the client end of stream after the bytes. A short or
            // damaged frame then makes DecodeTcp return instead of waiting for more data.
            peer.shutdownOutput();
            return BC_Encoder.DecodeTcp(client);
        }
    }

    @Test
    public void decoderChecks() throws Exception {
        byte[] frame = BC_Encoder.Encode("hello".getBytes());
        assertArrayEquals("hello".getBytes(), decode(frame));
        // An empty payload decodes to an empty array, not null. Null is kept for frames that fail
        // a check.
        assertArrayEquals(new byte[0], decode(BC_Encoder.Encode(new byte[0])));
        // Flipping the low bit of the first byte alters the frame's leading bytes, which must make
        // decoding give null.
        frame[0] ^= 1;
        assertNull(decode(frame));
        byte[] negative = BC_Encoder.Encode(new byte[0]);
        // Setting the high bit of byte 4 in an otherwise valid empty frame must also give null.
        negative[4] = (byte) 0x80;
        assertNull(decode(negative));
        // A "hello" frame cut to its first 10 bytes must give null, not a partial payload.
        assertNull(decode(java.util.Arrays.copyOf(BC_Encoder.Encode("hello".getBytes()), 10)));
    }
}
