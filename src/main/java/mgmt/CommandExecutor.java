/*
 * Sends one RegisterPrefixCommand over a WelmeTor face and reads the reply, reporting every
 * handled failure as null rather than throwing.
 */
package mgmt;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import component.ComponentException;
import component.Identifier;

import java.nio.charset.StandardCharsets;

import mgmt.FibCommands.RegisterPrefixCommand;

import packet.Data;
import packet.Interest;

import welmetor.WelmeTor;
import welmetor.WelmeTorException;

/**
 * Runs one command: an Interest named by the command, carrying the prefix parameter in its
 * payload, goes out on the face, and the Data read back carries the ControlResponse.
 */
public class CommandExecutor {
    public static final long TIMEOUT = 4000;

    public WelmeTor face;
    public RegisterPrefixCommand command;

    public CommandExecutor(WelmeTor face, RegisterPrefixCommand command) {
        this.face = face;
        this.command = command;
    }

    /**
     * The forwarder's response, null when none comes.
     */
    public ControlResponse start() {
        try {
            Interest interest = new Interest();
            // command.uri must start with '/'; otherwise Identifier throws and start returns null.
            interest.identifier = new Identifier(command.uri);
            // The payload is the prefix URI as UTF-8 text, such as "/a/b", or "/" when no prefix
            // was set.
            interest.payload.setValue(command.parameters.controlParameterPrefix.prefix.toUri().getBytes(StandardCharsets.UTF_8));
            if (!face.sendInterest(interest)) {
                return null;
            }
            // Waits at most TIMEOUT for the Data; null means nothing arrived in time.
            Data data = face.receiveData(TIMEOUT);
            if (data == null) {
                return null;
            }
            // The payload is read as JSON whose keys match ControlResponse's field names.
            return new Gson().fromJson(new String(data.payload.getValue(), StandardCharsets.UTF_8), ControlResponse.class);
        } catch (ComponentException | WelmeTorException | JsonParseException e) {
            System.out.println("CommandExecutor.start: " + e.getMessage());
            return null;
        }
    }
}
