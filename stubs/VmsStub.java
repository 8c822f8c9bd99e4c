/*
 * Stand-in for the VPN management server and the identity service (a sign-in service, not
 * rebuilt). It answers each BC_API and MIS_API command from what it holds in memory: one
 * BC_Encoder frame in and one out per connection, a NetworkRequest in and a NetworkResponse out,
 * Code 200 on success. The VPN server list comes from vpn-servers.json beside this file.
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=VmsStub [-Dexec.args="12345 8888"]
 */

import VelviRix.Encoding.BC_Encoder;
import VelviRix.TCPNet.Message.NetworkRequest;
import VelviRix.TCPNet.Message.NetworkResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VmsStub {
    static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> identities = new ConcurrentHashMap<>();
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        String[] ports = args.length > 0 ? args : new String[]{"12345", "8888"};
        for (String port : ports) {
            listen(Integer.parseInt(port));
            System.out.println("VMS stand-in listening on 127.0.0.1:" + port);
        }
    }

    /** Serves on 127.0.0.1:port (0 picks a free one) from a background thread. */
    public static ServerSocketChannel listen(int port) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port));
        new Thread(() -> {
            while (server.isOpen()) {
                try (SocketChannel channel = server.accept()) {
                    byte[] request = BC_Encoder.DecodeTcp(channel);
                    if (request != null) {
                        channel.write(ByteBuffer.wrap(BC_Encoder.Encode(answer(request).toJson().getBytes(StandardCharsets.UTF_8))));
                    }
                } catch (Exception e) {
                    System.out.println("VmsStub: " + e.getMessage());
                }
            }
        }).start();
        return server;
    }

    static NetworkResponse answer(byte[] json) throws IOException {
        NetworkRequest request = new NetworkRequest(null, null, null);
        request.unJson(json, request);
        JsonObject p = JsonParser.parseString(new String(request.Params, StandardCharsets.UTF_8)).getAsJsonObject();
        NetworkResponse response = new NetworkResponse();
        response.Code = 400;
        JsonObject user = users.get(text(p, "Name"));
        JsonObject identity = identities.get(text(p, "IdentityIdentifier"));
        switch (request.Type + "/" + request.Command) {
            case "user/register":
                if (users.putIfAbsent(text(p, "Name"), p) == null) {
                    // The certificate is plain JSON text with no signature over it, unlike a
                    // certificate issued by a real authority, which is signed by its issuer.
                    String cert = "{\"Subject\":\"" + text(p, "Name") + "\",\"Pubkey\":\"" + text(p, "Pubkey") + "\",\"Issuer\":\"vms\"}";
                    p.addProperty("Certificate", cert);
                    ok(response, cert);
                }
                break;
            case "user/login":
                if (user != null && text(p, "Password").equals(text(user, "Password"))
                        && (!p.has("Signature") || text(p, "Certificate").equals(text(user, "Certificate")))) {
                    ok(response, null);
                }
                break;
            case "user/reset":
                if (user != null && text(p, "OldPassword").equals(text(user, "Password"))) {
                    user.addProperty("Password", text(p, "NewPassword"));
                    ok(response, null);
                }
                break;
            case "sms/sendVerificationCode":
            case "identity-act/Authentication":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(text(p, "Phone"), code);
                // The code goes back in the reply's Data instead of being sent to the phone, which
                // is how tests read it.
                ok(response, code);
                break;
            case "machine/deleteMachineByUsernameForUser":
                // Codes are never removed and do not expire. A later request for the same phone
                // replaces the code, and one code passes any number of checks until then.
                if (text(p, "VC").equals(codes.get(text(p, "Phone")))) {
                    ok(response, null);
                }
                break;
            case "vpn/getVpnServerInfoByUserName":
                if (users.containsKey(text(p, "UserName"))) {
                    ok(response, Files.readString(Paths.get("stubs", "vpn-servers.json")));
                }
                break;
            case "identity-act/Registry":
                if (text(p, "VerificationCode").equals(codes.get(text(p, "Phone")))) {
                    identities.put(text(p, "IdentityIdentifier"), p);
                    ok(response, null);
                }
                break;
            case "identity-act/GetValidIdentity":
                if (identity != null && text(p, "Passwd").equals(text(identity, "Passwd"))
                        && text(p, "VerificationCode").equals(codes.get(text(p, "Phone")))) {
                    ok(response, text(identity, "PrikeyEncrypted"));
                }
                break;
            case "identity-act/ResetPassword":
                if (identity != null && text(p, "PrePasswd").equals(text(identity, "Passwd"))) {
                    identity.addProperty("Passwd", text(p, "Passwd"));
                    identity.addProperty("PrikeyEncrypted", text(p, "PrikeyEncrypted"));
                    ok(response, null);
                }
                break;
            case "identity-act/UploadEncryptedPrikey":
                if (identity != null && text(p, "Passwd").equals(text(identity, "Passwd"))) {
                    identity.addProperty("PrikeyEncrypted", text(p, "PrikeyEncrypted"));
                    ok(response, null);
                }
                break;
            default:
                response.Code = 404;
        }
        return response;
    }

    static void ok(NetworkResponse response, String data) {
        response.Code = 200;
        response.Data = data == null ? null : data.getBytes(StandardCharsets.UTF_8);
    }

    /** The member's text, "" when absent or null. */
    static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
