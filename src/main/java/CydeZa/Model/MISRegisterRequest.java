/*
 * Request body that registerMIS sends as the Registry command, carrying the identity, Pubkey,
 * password, PrikeyEncrypted value, phone and verification code.
 */
package CydeZa.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class MISRegisterRequest extends BaseStruct {

    public String IdentityIdentifier;
    public String Pubkey;
    public String Passwd;
    public String PrikeyEncrypted;
    public String Phone;
    public String VerificationCode;
    public String Code;

    public MISRegisterRequest(String IdentityIdentifier, String Pubkey, String Passwd, String PrikeyEncrypted, String Phone, String VerificationCode) {
        this.IdentityIdentifier = IdentityIdentifier;
        this.Pubkey = Pubkey;
        this.Passwd = Passwd;
        this.PrikeyEncrypted = PrikeyEncrypted;
        this.Phone = Phone;
        this.VerificationCode = VerificationCode;

        // As in the GetValidIdentity request, Code is the string "null" rather than a null
        // reference. Callers can overwrite the public field before sending.
        this.Code = "null";
    }
}
