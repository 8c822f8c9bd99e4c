/*
 * Contract for registering an identifier prefix through a WelmeTor face with a key chain,
 * reporting success as a boolean or throwing MgmtException.
 */
package welmetor;

import component.Identifier;

import mgmt.MgmtException;

import security.KeyChain;

/**
 * Registers a prefix with the forwarder over the given face.
 */
public interface IRegisterPrefixHelper {

    boolean registerPrefix(Identifier identifier, WelmeTor face, KeyChain keyChain) throws MgmtException;
}
