/*
 * Registration request holding account details, a certificate and public key, revocation and group
 * flags, a timestamp and a byte array, all set in one positional constructor.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class RegisterWithSignRequest extends BaseStruct {

    public int ID;
    public String Name;
    public String Password;
    public String Phone;
    public String Invitation;
    public String Email;
    public String DeviceInfo;
    public String Certificate;
    public String Pubkey;
    public int IsRevoked;
    public int UGroupID;
    public String TimeStamp;
    public byte[] EncryptedPwd;


    /**
     * The arguments must follow this exact order: the two ints isRevoked and UGroupID come just
     * before timeStamp, and any swap there still compiles.
     */
    public RegisterWithSignRequest(int ID, String name, String password, String phone, String invitation, String email, String deviceInfo, String certification, String pubkey, int isRevoked,int UGroupID, String timeStamp, byte[] signature) {
        this.ID = ID;
        this.Name = name;
        this.Password = password;
        this.Phone = phone;
        this.Invitation = invitation;
        this.Email = email;
        this.DeviceInfo = deviceInfo;
        this.Certificate = certification;
        this.Pubkey = pubkey;
        this.IsRevoked = isRevoked;
        this.UGroupID = UGroupID;
        this.TimeStamp = timeStamp;
        // The constructor's signature argument lands in EncryptedPwd; VPNLoginExample.testRegister
        // passes the signature of the user name here.
        this.EncryptedPwd = signature;
    }
}
