/*
 * Registers a name prefix over an already open face by wrapping that face in a management
 * controller and running a register-prefix command against the local management identifier. A
 * missing command executor or a missing response yields false, response code 200 yields true, and
 * any other code throws MgmtException carrying the response message.
 */
package mgmt;

import component.Identifier;

import welmetor.IRegisterPrefixHelper;
import welmetor.WelmeTor;

import mgmt.FibCommands.RegisterPrefixCommand;

import security.KeyChain;

public class RegisterPrefixHelper implements IRegisterPrefixHelper {

    @Override
    public boolean registerPrefix(Identifier identifier,
                                  WelmeTor face, KeyChain keyChain)
            throws MgmtException {

            // The builder returns the caller's face, so the command goes out over that existing
            // connection instead of opening a new one.
            MIRController controller = MIRController.createMIRController(new WelmeTorBuilderInterface() {
                @Override
                public WelmeTor WelmeTorBuilder() {
                    return face;
                }
            },
                    false,keyChain);

            ControlParameters parameters = new ControlParameters();
            parameters.controlParameterPrefix.setPrefix(identifier);

            CommandExecutor commandExecutor =
                    controller.prepareCommandExecutor(
                            RegisterPrefixCommand.createRegisterPrefixCommand(
                                    "/min-mir/mgmt/localhost", parameters));
            if (commandExecutor == null) {
                return false;
            }
            ControlResponse response = commandExecutor.start();
            if (response == null) {
                return false;
            }

            System.out.println(response.type);
            System.out.println(response.msg);
            System.out.println(response.code);
            System.out.println(response.data);

            // Only exactly 200 counts as success; a response with code 201, for example, throws.
            if (response.code == 200) {
                return true;
            }
            throw new MgmtException("RegisterPrefixHelper.registerPrefix: " + response.msg);


    }

}
