import examples.KeyManagerExample;
import examples.VPNLoginExample;
import examples.VpnServerInfoListExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;

import minsecurity.certificate.cert.CertException;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import security.Identity;
import security.IdentifyManager;

import VelviRix.Security.BC_KeyManager;

import static org.junit.Assert.*;

public class KeyChainExampleTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // These are static fields read by the examples, so they must be set before any test builds
        // one. A fresh temporary directory means no identity is left over from an earlier run.
        VPNLoginExample.identityPath = Files.createTempDirectory("ids").toString();
        VPNLoginExample.vms_ip = "127.0.0.1";
        // The port is fixed at 12345 and only the address is configured here. If another process
        // already holds that port, bind throws and every test in the class fails.
        VmsStub.listen(12345);
    }

    /** What a job prints; the example prints the reply's Code last. */
    static String run(Runnable job) {
        // System.out is saved first so that the finally block can put it back even when the job
        // throws. Without that, later output would keep going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        // Trimming drops the trailing newline, so endsWith("\n200") matches only when the last
        // printed line is exactly 200. For example, "...\n200\n" becomes "...\n200", while a last
        // line of "1200" does not match.
        return printed.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    public void registerThenLoginThenVpn() {
        VPNLoginExample example = new VPNLoginExample();
        // Before registering, the stub knows no such user, so login must not print 200 as its last
        // line.
        assertFalse(run(example::testLogin).endsWith("\n200"));
        assertTrue(run(example::testRegister).endsWith("保存证书应答: true"));
        assertTrue(run(example::testLogin).endsWith("\n200"));
        VpnServerInfoListExample list = example.testGetVPNInfo();
        // The count of 2 must match the number of entries in the list that the stub reads from
        // vpn-servers.json.
        assertEquals(2, list.vpnServerInfoList.size());
    }

    @Test
    public void identityIsSavedAndSigns() throws Exception {
        KeyManagerExample.INSTANCE.initKeyChain("/saved", VPNLoginExample.identityPath);
        Identity first = KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity();
        // The second init with the same path must load the identity the first init saved, not make
        // a new one. Equal public keys show that it did.
        KeyManagerExample.INSTANCE.initKeyChain("/saved", VPNLoginExample.identityPath);
        Identity loaded = KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity();
        assertEquals(first.getPubkey(), loaded.getPubkey());

        byte[] signature = loaded.sign("message".getBytes());
        SM2Signer verifier = new SM2Signer();
        // The public key is hex-encoded, decoded to a point on the SM2 curve and used with the SM2
        // domain. Passing false puts the signer in verification mode.
        verifier.init(false, new ECPublicKeyParameters(BC_KeyManager.SM2.getCurve().decodePoint(Hex.decode(first.getPubkey())), BC_KeyManager.SM2));
        // The length 7 is the length of "message", so the whole message is fed to the verifier.
        verifier.update("message".getBytes(), 0, 7);
        assertTrue(verifier.verifySignature(signature));
    }

    @Test
    public void dumpCertRefusesWrongPasswordAndMissingCert() throws Exception {
        KeyManagerExample.INSTANCE.initKeyChain("/certified", VPNLoginExample.identityPath);
        IdentifyManager manager = KeyManagerExample.INSTANCE.getKeyChain().getIdentifyManager();
        assertTrue(manager.importCert("cert".getBytes(), "right".getBytes()));
        assertEquals("cert", manager.dumpCert("/certified", "right".getBytes()));
        // Decrypting with a key derived from the wrong password fails the padding check.
        // BadPaddingException escapes from dumpCert rather than a false or null result.
        assertThrows(BadPaddingException.class, () -> manager.dumpCert("/certified", "wrong".getBytes()));
        assertThrows(CertException.class, () -> manager.dumpCert("/uncertified", "right".getBytes()));
    }
}
