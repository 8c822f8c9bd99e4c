/*
 * Pairs a name with a Bouncy Castle SM2 key pair. sign produces an SM2 signature over the data
 * with the private key, and getPubkey gives the public point as hex text.
 */
package security;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

/**
 * A named SM2 key pair.
 */
public class Identity {
    public String name;
    public AsymmetricCipherKeyPair keyPair;

    public Identity(String name, AsymmetricCipherKeyPair keyPair) {
        this.name = name;
        this.keyPair = keyPair;
    }

    public byte[] sign(byte[] data) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        // No explicit SecureRandom is supplied, so the signer uses its default random source;
        // because of this, signing the same data twice gives different bytes.
        signer.init(true, new ParametersWithRandom(keyPair.getPrivate()));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    /**
     * Hex text of the uncompressed public point (65 bytes).
     */
    public String getPubkey() {
        // The cast requires an EC public key. getEncoded(false) gives the uncompressed point,
        // which Hex turns into 130 characters.
        return Hex.toHexString(((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false));
    }

    public String getName() {
        return name;
    }
}
