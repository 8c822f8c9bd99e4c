/*
 * Generates and holds one SM2 key pair on the sm2p256v1 curve; the shared SM2 domain parameters
 * also serve code that rebuilds a pair from a stored private key.
 */
package VelviRix.Security;

import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;

/**
 * Holds one SM2 (sm2p256v1) key pair.
 */
public class BC_KeyManager {
    /**
     * Built once per class load and shared; the public key for any private scalar d on this curve
     * is G multiplied by d.
     */
    public static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    public AsymmetricCipherKeyPair keyPair;

    /**
     * Each call draws a fresh pair from a new SecureRandom and replaces keyPair, which stays null
     * until the first call.
     */
    public void GenKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(SM2, new SecureRandom()));
        this.keyPair = generator.generateKeyPair();
    }
}
