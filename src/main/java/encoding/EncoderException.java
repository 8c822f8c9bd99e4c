/*
 * Checked failure raised when an encoder has no room or is given a bad capacity.
 */
package encoding;

public class EncoderException extends Exception {
    public EncoderException(String message) {
        super(message);
    }
}
