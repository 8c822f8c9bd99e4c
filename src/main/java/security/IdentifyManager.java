/*
 * Stores and reads back per-identity certificates as files in the key chain's folder. importCert
 * encrypts the bytes with AES-GCM under a key taken from the SHA-256 digest of the password, and
 * writes a fresh random 12-byte IV followed by the cipher text. dumpCert splits a file the same
 * way and decrypts it. Both directions must use the same password and the same name-to-file
 * mapping.
 */
package security;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import minsecurity.certificate.cert.CertException;

/**
 * Keeps each identity's certificate in the key chain's folder, AES-encrypted under a key made
 * from the caller's password: 12 bytes of IV, then the AES-GCM cipher text.
 */
public class IdentifyManager {
    public KeyChain keyChain;

    public IdentifyManager(KeyChain keyChain) {
        this.keyChain = keyChain;
    }

    /**
     * Stores cert for the key chain's current identity.
     */
    public boolean importCert(byte[] cert, byte[] passwd) {
        try {
            byte[] iv = new byte[12];
            // A fresh IV on every write keeps GCM from reusing an IV under the same
            // password-derived key.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, passwd, iv).doFinal(cert);
            // Precondition: the key chain must have a current identity. Otherwise getName is
            // called on null, and the NullPointerException escapes, because only security and I/O
            // errors are caught here.
            Path file = certFile(keyChain.getCurrentIdentity().getName());
            Files.createDirectories(file.getParent());
            // Files.write with default options creates or truncates the file, so a second import
            // replaces the identity's earlier certificate.
            Files.write(file, concat(iv, sealed));
            return true;
        } catch (GeneralSecurityException | IOException e) {
            // Failures are printed and reported as false; they are not thrown.
            System.out.println("IdentifyManager.importCert: " + e.getMessage());
            return false;
        }
    }

    public String dumpCert(String identityName, byte[] passwd) throws NoSuchPaddingException, InvalidKeyException, CertException,
            IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        byte[] stored;
        try {
            stored = Files.readAllBytes(certFile(identityName));
        } catch (IOException e) {
            // A missing or unreadable file is reported as a CertException naming the identity.
            throw new CertException("IdentifyManager.dumpCert: no certificate for " + identityName + ": " + e.getMessage());
        }
        // The first 12 bytes are the IV; the rest is cipher text followed by the 128-bit tag. A
        // wrong password or a changed file fails tag checking inside doFinal and throws.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, passwd, Arrays.copyOf(stored, 12));
        // The plain bytes are turned into a String as UTF-8.
        return new String(cipher.doFinal(stored, 12, stored.length - 12), StandardCharsets.UTF_8);
    }

    private Path certFile(String identityName) {
        // Slashes become underscores, so identity /alice/key in folder kc maps to
        // kc/_alice_key.cert. Names that differ only by / versus _ therefore share one file.
        return Paths.get(keyChain.path, identityName.replace('/', '_') + ".cert");
    }

    private static Cipher cipher(int mode, byte[] passwd, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 32-byte SHA-256 digest gives an AES-256 key, and 128 is the GCM tag length in bits.
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(passwd), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        // Copies first and leaves room for second. For example, a 12-byte IV and n cipher bytes
        // give an array of 12 + n bytes.
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
