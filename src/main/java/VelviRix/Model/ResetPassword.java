/*
 * Password-change request that carries the user name, the old and new passwords, a certificate, a
 * signature and a timestamp, all set by the constructor.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class ResetPassword extends BaseStruct {

    public String Name;
    public String OldPassword;
    public String NewPassword;
    public String Certificate;
    public byte[] Signature;
    public String TimeStamp;

    public ResetPassword(String name, String oldPassword, String newPassword, String certificate, byte[] signature, String timeStamp) {
        this.Name = name;
        this.OldPassword = oldPassword;
        this.NewPassword = newPassword;
        this.Certificate = certificate;
        // The signature array is kept by reference, not copied, so the caller must not reuse the
        // buffer after building this request.
        this.Signature = signature;
        this.TimeStamp = timeStamp;
    }
}
