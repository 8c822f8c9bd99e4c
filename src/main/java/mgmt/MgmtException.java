/*
 * Unchecked, so callers need not declare it.
 */
package mgmt;

/**
 * A management command that failed or was refused.
 */
public class MgmtException extends RuntimeException {
    public MgmtException(String message) {
        super(message);
    }
}
