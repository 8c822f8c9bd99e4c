/*
 * Registration body for a request's Params; BaseStruct writes each public field under its declared
 * name, so renaming a field changes the JSON key the receiver reads.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class RegisterRequest extends BaseStruct {

    public String Name;
    public String Password;
    public String Phone;
    public String Invitation;
    public String Email;
    public String DeviceInfo;

    /**
     * Arguments are stored as given, in declared order, with no checks.
     */
    public RegisterRequest(String name, String password, String phone, String invitation, String email, String deviceInfo) {
        this.Name = name;
        this.Password = password;
        this.Phone = phone;
        this.Invitation = invitation;
        this.Email = email;
        this.DeviceInfo = deviceInfo;
    }
}
