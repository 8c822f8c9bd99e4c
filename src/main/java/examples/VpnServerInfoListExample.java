/*
 * Parses the bytes of a getVpnServerInfo reply as UTF-8 JSON and keeps the result only when it is
 * an array.
 */
package examples;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The VPN servers of a getVpnServerInfo reply.
 */
public class VpnServerInfoListExample {
    public JsonArray vpnServerInfoList;

    /**
     * Keeps the servers when data is a JSON array; false for null or anything else.
     */
    public boolean parseToVpnInfoList(byte[] data) {
        if (data == null) {
            return false;
        }
        try {
            JsonElement json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            // Any result other than true leaves vpnServerInfoList as it was, which is null on a
            // fresh instance.
            if (!json.isJsonArray()) {
                return false;
            }
            this.vpnServerInfoList = json.getAsJsonArray();
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }
}
