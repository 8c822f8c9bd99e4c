/*
 * Holds the prefix that a register command sends; the prefix starts as an empty Identifier.
 */
package mgmt;

import component.Identifier;

/**
 * The parameters of a management command.
 */
public class ControlParameters {
    public ControlParameterPrefix controlParameterPrefix = new ControlParameterPrefix();

    public static class ControlParameterPrefix {
        public Identifier prefix = new Identifier();

        public void setPrefix(Identifier prefix) {
            this.prefix = prefix;
        }
    }
}
