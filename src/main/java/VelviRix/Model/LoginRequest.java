/*
 * Login body for a request's Params; BaseStruct writes these public fields as the JSON keys Name,
 * Password and MachineInfo, spelled exactly as declared.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class LoginRequest extends BaseStruct {

    public String Name;
    public String Password;
    public String MachineInfo;

    public LoginRequest(String name, String password, String machineInfo) {
        this.Name = name;
        this.Password = password;
        this.MachineInfo = machineInfo;
    }
}
