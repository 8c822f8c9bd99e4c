/*
 * Checked exception for face and transport failures; its message begins with the failing method's
 * name.
 */
package welmetor;

public class WelmeTorException extends Exception {
    public WelmeTorException(String message) {
        super(message);
    }
}
