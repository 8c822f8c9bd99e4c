/*
 * Params holds raw bytes, which BaseStruct carries as Base64 text inside the envelope's JSON.
 */
package VelviRix.TCPNet.Message;

/**
 * One request: the service (Type), its command and the JSON body of the command in Params.
 */
public class NetworkRequest extends BaseStruct {
    public String Type;
    public String Command;
    public byte[] Params;

    public NetworkRequest(String type, String command, byte[] params) {
        this.Type = type;
        this.Command = command;
        this.Params = params;
    }
}
