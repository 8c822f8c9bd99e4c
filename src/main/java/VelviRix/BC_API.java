/*
 * Client for the main service. Each public method pairs a request model with a fixed type and
 * command and routes it through doRequest. doRequest dials a fresh connection, serializes the
 * model to UTF-8 JSON, wraps it in a NetworkRequest and lets sendAndResponse do one write and one
 * read before the connection is closed. Across calls, only the TCPNet, the key manager and the
 * address fields are shared. Every constructor runs init before any request can be made. A failure
 * at any step is printed and comes back as a null response.
 */
package VelviRix;

import VelviRix.Model.DeleteMachineInfoFromUser;
import VelviRix.Model.GetVerificationCode;
import VelviRix.Model.LoginRequest;
import VelviRix.Model.LoginWithSignRequest;
import VelviRix.Model.RegisterRequest;
import VelviRix.Model.RegisterWithSignRequest;
import VelviRix.Model.ResetPassword;
import VelviRix.Model.VpnServerInfoRequest;
import VelviRix.Security.BC_KeyManager;
import VelviRix.TCPNet.Conn;
import VelviRix.TCPNet.Message.BaseStruct;
import VelviRix.TCPNet.Message.NetworkRequest;
import VelviRix.TCPNet.Message.NetworkResponse;
import VelviRix.TCPNet.TCPNet;

import java.nio.charset.StandardCharsets;

public  class BC_API {
    public  String ip = "203.0.113.10";
    public  Integer port = 12345;
    public  Integer sslPort = 54321;
    public  String  serverKey = "04e067d23d3fd3ba4ead731b78346cde1084a837760f234621e36a93632b6f6418d4d6b735cd0ee19a8707ceca12ee4ff8106196ad8122ab2c89a7e11ba00d35b7";

    /**
     * Built by init, and every doRequest dials through this one instance.
     */
    private TCPNet tcpNet;
    /**
     * Holds the key pair generated in init. It is passed to every Dials call together with the
     * text of serverKey encoded as UTF-8 bytes.
     */
    private BC_KeyManager keyManager;

    public BC_API() {
        init();
    }

    public BC_API(String ip, Integer port, Integer sslPort, String serverKey) {
        this.ip = ip;
        this.port = port;
        this.sslPort = sslPort;
        this.serverKey = serverKey;
        init();
    }

    /**
     * serverKey keeps its default value here.
     */
    public BC_API(String ip, Integer port, Integer sslPort) {
        this.ip = ip;
        this.port = port;
        this.sslPort = sslPort;

        init();
    }

    /**
     * Each call replaces tcpNet and keyManager and generates a new key pair. A subclass
     * constructor that calls init after super() therefore generates a key pair twice.
     */
    public void init() {
        this.tcpNet = new TCPNet();
        this.keyManager = new BC_KeyManager();
        this.keyManager.GenKeyPair();

    }

    /**
     * The overload is chosen by the model's static type. Both login variants send type "user" with
     * command "login".
     */
    public NetworkResponse login(LoginWithSignRequest model) {
        return doRequest(ip, port, sslPort, model, "user", "login");
    }

    public NetworkResponse login(LoginRequest model) {
        return doRequest(ip, port, sslPort, model, "user", "login");
    }

    public NetworkResponse register(RegisterWithSignRequest model) {
        return doRequest(ip, port, sslPort, model, "user", "register");
    }

    public NetworkResponse register(RegisterRequest model) {
        return doRequest(ip, port, sslPort, model, "user", "register");
    }

    public NetworkResponse getVpnServerInfo(VpnServerInfoRequest model) {
        return doRequest(ip, port, sslPort, model, "vpn", "getVpnServerInfoByUserName");
    }

    public NetworkResponse getSMSCode(GetVerificationCode model) {
        return doRequest(ip, port, sslPort, model, "sms", "sendVerificationCode");
    }


    public NetworkResponse deleteMachineInfoFromUser(DeleteMachineInfoFromUser model) {
        return doRequest(ip, port, sslPort, model, "machine", "deleteMachineByUsernameForUser");
    }

    public NetworkResponse resetPasswd(ResetPassword model) {
        return doRequest(ip, port, sslPort, model, "user", "reset");
    }



    /**
     * Dials the ip, port and sslPort arguments rather than the fields, so a subclass can target
     * its own address. serverKey is always read from this class's field. Returns null if dialing
     * or serialization fails, otherwise whatever sendAndResponse returns, which may itself be
     * null.
     */
    public NetworkResponse doRequest(String ip, Integer port, Integer sslPort, BaseStruct model, String type, String command) {
        // The same ip is given for both the port and the sslPort endpoint.
        Conn conn = tcpNet.Dials(ip, port, ip,sslPort , keyManager, serverKey.getBytes(StandardCharsets.UTF_8)  );

        if (conn == null) {
            System.out.println("connection link error: " + ip + ":" + port + "," + sslPort);
            return null;
        }

        byte[] params;
        try {
            params = model.toJson().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            System.out.println("model to json error");
            return null;
        }

        // type selects the service area and command selects the operation. For example, getSMSCode
        // sends type "sms" with command "sendVerificationCode".
        NetworkRequest networkRequest = new NetworkRequest(type, command, params);

        NetworkResponse networkResponse = sendAndResponse(conn,networkRequest);

        if (networkResponse != null) {
            try {
                System.out.println("receive nr: " + networkResponse.toJson());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // The connection is closed once sendAndResponse returns, whether or not it produced a
        // response.
        conn.close();

        return networkResponse;
    }

    /**
     * Makes one write and one read on the connection, so each request expects a single reply.
     */
    private NetworkResponse sendAndResponse(Conn conn, NetworkRequest networkRequest) {
        byte[] request;
        try {
            request = networkRequest.toJson().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            System.out.println("request to json error");
            return null;
        }

        if (!conn.writeV1(request)) {
            System.out.println("sendAndResponse: conn write error");
            return null;
        }

        byte[] res = conn.read();
        // An empty reply counts as no response and is not parsed.
        if (res.length <= 0) {
            return null;
        }
        System.out.println("receive: " + new String(res));

        NetworkResponse networkResponse = new NetworkResponse();
        // unJson fills the instance passed to it from the raw reply bytes.
        networkResponse.unJson(res, networkResponse);

        return networkResponse;
    }

}
