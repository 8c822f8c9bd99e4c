/*
 * Ties a folder path to one current identity and to an IdentifyManager built with this key chain,
 * which reads path and currentIdentity when it stores certificates. currentIdentity starts out
 * null.
 */
package security;

/**
 * The identities and certificates kept in one folder; one identity is current at a time.
 */
public class KeyChain {
    public String path;
    public Identity currentIdentity;
    public IdentifyManager identifyManager = new IdentifyManager(this);

    public KeyChain(String path) {
        this.path = path;
    }

    public Identity getCurrentIdentity() {
        return currentIdentity;
    }

    public IdentifyManager getIdentifyManager() {
        return identifyManager;
    }
}
