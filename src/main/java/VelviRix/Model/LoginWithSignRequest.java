/*
 * Login request that sends the user name, password, a certificate string, a signature and a
 * machine-info label, all set by its constructor.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class LoginWithSignRequest extends BaseStruct {

    public String Name;
    public String Password;
    public String Certificate;
    public byte[] Signature;
    public String MachineInfo;

    public LoginWithSignRequest(String name, String password, String certification, byte[] signature, String machineInfo) {
        this.Name = name;
        this.Password = password;
        // The constructor's parameter is named certification, but its value goes into Certificate.
        this.Certificate = certification;
        // The array reference is stored as given, so later changes the caller makes to that array
        // show up in this request.
        this.Signature = signature;
        this.MachineInfo = machineInfo;
    }
}
