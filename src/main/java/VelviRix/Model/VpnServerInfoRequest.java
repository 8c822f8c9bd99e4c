/*
 * Body of a VPN server info request, written by BaseStruct as the JSON keys ID and UserName.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class VpnServerInfoRequest extends BaseStruct {

    public int ID;
    public String UserName;

    public VpnServerInfoRequest(int ID, String userName) {
        this.ID = ID;
        this.UserName = userName;
    }
}
