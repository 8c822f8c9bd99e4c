/*
 * Builds FIB management commands from a management prefix and their parameters.
 */
package mgmt;

/**
 * Commands of the forwarder's FIB.
 */
public class FibCommands {

    public static class RegisterPrefixCommand {
        public static final String VERB = "/fib/register";

        /**
         * The command's identifier: the management prefix, then VERB.
         */
        public String uri;
        public ControlParameters parameters;

        public static RegisterPrefixCommand createRegisterPrefixCommand(String prefix, ControlParameters parameters) {
            RegisterPrefixCommand command = new RegisterPrefixCommand();
            // Plain concatenation: "/mgmt" gives "/mgmt/fib/register", and a trailing slash in the
            // prefix gives "//", which Identifier later drops.
            command.uri = prefix + VERB;
            command.parameters = parameters;
            return command;
        }
    }
}
