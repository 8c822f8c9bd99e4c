/*
 * Checked failure raised while building, encoding or decoding packet components.
 */
package component;

public class ComponentException extends Exception {
    public ComponentException(String message) {
        super(message);
    }
}
