/*
 * Checked failure raised when a decoded number does not fit the requested type.
 */
package encoding;

public class VlIntException extends Exception {
    public VlIntException(String message) {
        super(message);
    }
}
