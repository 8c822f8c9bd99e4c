package mgmt;

import welmetor.WelmeTor;

/**
 * Hands a controller the face its commands go out on.
 */
public interface WelmeTorBuilderInterface {

    WelmeTor WelmeTorBuilder();
}
