/*
 * Gson fills these fields by matching key names; an absent key leaves its field null or 0.
 */
package mgmt;

/**
 * The forwarder's answer to a management command, carried as JSON in a Data payload.
 */
public class ControlResponse {
    public String type;
    public String msg;
    public int code;
    public String data;
}
