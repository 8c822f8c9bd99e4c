/*
 * Request body for the ResetPassword command sent by resetPasswordMIS. It pairs PrePasswd with
 * Passwd, alongside a PrikeyEncrypted value, phone and verification code.
 */
package CydeZa.Model;

import VelviRix.TCPNet.Message.BaseStruct;

/**
 * Unlike the register and identity requests, this type has no Code field.
 */
public class MISResetPasswordRequest extends BaseStruct {

    public String IdentityIdentifier;
    public String PrePasswd;
    public String Passwd;
    public String PrikeyEncrypted;
    public String Phone;
    public String VerificationCode;

    public MISResetPasswordRequest(String IdentityIdentifier, String PrePasswd, String Passwd, String PrikeyEncrypted, String Phone, String VerificationCode) {
        this.IdentityIdentifier = IdentityIdentifier;
        this.PrePasswd = PrePasswd;
        this.Passwd = Passwd;
        this.PrikeyEncrypted = PrikeyEncrypted;
        this.Phone = Phone;
        this.VerificationCode = VerificationCode;
    }
}
