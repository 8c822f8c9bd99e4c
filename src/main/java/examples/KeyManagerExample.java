/*
 * Gives the examples one shared KeyChain through the enum's single instance; initKeyChain must run
 * first, since getKeyChain returns null before it, and a later call replaces the key chain. The
 * identity's SM2 key is read from disk when present and otherwise generated by BC_KeyManager and
 * written out, so runs with the same name and folder reuse one key.
 */
package examples;

import VelviRix.Security.BC_KeyManager;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import security.Identity;
import security.KeyChain;

/**
 * The one key chain of the examples. An identity is kept in its folder as the hex of its SM2
 * private key, in a file named after the identity.
 */
public enum KeyManagerExample {
    INSTANCE;

    private KeyChain keyChain;

    /**
     * Loads identityName from identityPath when it is saved there, else makes and saves it, and
     * makes it the current identity of a key chain on that folder.
     */
    public void initKeyChain(String identityName, String identityPath) {
        keyChain = new KeyChain(identityPath);
        // Slashes become underscores so that the name stays a single file; "/a/b" is stored as
        // "_a_b.key".
        Path file = Paths.get(identityPath, identityName.replace('/', '_') + ".key");
        try {
            AsymmetricCipherKeyPair keyPair;
            if (Files.exists(file)) {
                BigInteger d = new BigInteger(Files.readString(file).trim(), 16);
                // Only d is saved, so the public point is recomputed as G times d and normalized.
                keyPair = new AsymmetricCipherKeyPair(
                        new ECPublicKeyParameters(BC_KeyManager.SM2.getG().multiply(d).normalize(), BC_KeyManager.SM2),
                        new ECPrivateKeyParameters(d, BC_KeyManager.SM2));
            } else {
                BC_KeyManager keyManager = new BC_KeyManager();
                keyManager.GenKeyPair();
                keyPair = keyManager.keyPair;
                Files.createDirectories(file.getParent());
                // toString(16) drops leading zeros, which the BigInteger read above accepts.
                Files.writeString(file, ((ECPrivateKeyParameters) keyPair.getPrivate()).getD().toString(16));
            }
            keyChain.currentIdentity = new Identity(identityName, keyPair);
        } catch (IOException e) {
            System.out.println("KeyManagerExample.initKeyChain: " + e.getMessage());
        }
    }

    public KeyChain getKeyChain() {
        return keyChain;
    }
}
