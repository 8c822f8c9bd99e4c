/*
 * Builds a controller around the face that a builder provides and hands out one CommandExecutor
 * per command, all sharing that face.
 */
package mgmt;

import mgmt.FibCommands.RegisterPrefixCommand;

import security.KeyChain;

import welmetor.WelmeTor;

/**
 * Sends management commands to the forwarder over one face.
 */
public class MIRController {
    public WelmeTor face;

    /**
     * The face comes from builder. The flag and the key chain are taken as callers pass them; the
     * commands go out unsigned.
     */
    public static MIRController createMIRController(WelmeTorBuilderInterface builder, boolean flag, KeyChain keyChain) {
        MIRController controller = new MIRController();
        // The builder is asked only once, so every command from this controller uses the same
        // face.
        controller.face = builder.WelmeTorBuilder();
        return controller;
    }

    public CommandExecutor prepareCommandExecutor(RegisterPrefixCommand command) {
        return new CommandExecutor(face, command);
    }
}
