/*
 * Checked exception raised by packet encode and decode code; its message begins with the failing
 * method's name.
 */
package packet;

public class PacketException extends Exception {
    public PacketException(String message) {
        super(message);
    }
}
