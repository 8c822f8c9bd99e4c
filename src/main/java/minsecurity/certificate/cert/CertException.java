/*
 * A checked exception that carries only a text message, no cause.
 */
package minsecurity.certificate.cert;

public class CertException extends Exception {
    public CertException(String message) {
        super(message);
    }
}
