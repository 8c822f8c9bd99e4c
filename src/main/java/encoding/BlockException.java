/*
 * Checked failure raised when bytes do not hold a complete TLV or VlInt.
 */
package encoding;

public class BlockException extends Exception {
    public BlockException(String message) {
        super(message);
    }
}
