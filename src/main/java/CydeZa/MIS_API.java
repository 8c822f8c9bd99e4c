/*
 * Client for the identity service. Each public method hands one request model to the inherited
 * doRequest, with type "identity-act" and a fixed command name, and targets this class's ip, port
 * and sslPort. Every call opens its own connection, so calls can come in any order. Calls share
 * only the TCPNet and key manager built by init. A caller gets null when connecting, serializing
 * or reading fails.
 */
package CydeZa;

import CydeZa.Model.MISAuthenticationRequest;
import CydeZa.Model.MISGetValidIdentityRequest;
import CydeZa.Model.MISRegisterRequest;
import CydeZa.Model.MISResetPasswordRequest;
import CydeZa.Model.MISUploadEncryptedPrikeyRequest;

import VelviRix.BC_API;
import VelviRix.TCPNet.Message.NetworkResponse;

public class MIS_API extends BC_API {

    public String ip = "203.0.113.10";
    public Integer port = 8888;
    public Integer sslPort = 7777;
    public String serverKey = "04e067d23d3fd3ba4ead731b78346cde1084a837760f234621e36a93632b6f6418d4d6b735cd0ee19a8707ceca12ee4ff8106196ad8122ab2c89a7e11ba00d35b7";

    /**
     * The implicit super() call has already run init once. This call replaces the TCPNet and key
     * manager, so a second key pair is generated.
     */
    public MIS_API() {
        init();
    }

    public MIS_API(String ip, Integer port, Integer sslPort, String serverKey) {
        this.ip = ip;
        this.port = port;
        this.sslPort = sslPort;
        this.serverKey = serverKey;
        // doRequest dials with BC_API's serverKey, which this class's field hides.
        super.serverKey = serverKey;

        init();
    }

    /**
     * Both serverKey fields keep their default value, so doRequest dials with BC_API's built-in
     * key.
     */
    public MIS_API(String ip, Integer port, Integer sslPort) {
        this.ip = ip;
        this.port = port;
        this.sslPort = sslPort;
        init();
    }

    public NetworkResponse getSMSMessage(MISAuthenticationRequest model) {
        return doRequest(ip, port, sslPort, model, "identity-act", "Authentication");
    }

    public NetworkResponse registerMIS(MISRegisterRequest model) {
        return doRequest(ip, port, sslPort, model, "identity-act", "Registry");
    }

    public NetworkResponse getValidIdentityMIS(MISGetValidIdentityRequest model) {
        return doRequest(ip, port, sslPort, model, "identity-act", "GetValidIdentity");
    }

    public NetworkResponse resetPasswordMIS(MISResetPasswordRequest model) {
        return doRequest(ip, port, sslPort, model, "identity-act", "ResetPassword");
    }

    public NetworkResponse uploadEncryptedPrikeyMIS(MISUploadEncryptedPrikeyRequest model) {
        return doRequest(ip, port, sslPort, model, "identity-act", "UploadEncryptedPrikey");
    }
}
