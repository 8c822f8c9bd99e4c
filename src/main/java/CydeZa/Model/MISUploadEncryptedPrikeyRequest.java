/*
 * Request body for the UploadEncryptedPrikey command sent by uploadEncryptedPrikeyMIS, carrying
 * the identity, password, PrikeyEncrypted value, phone and verification code.
 */
package CydeZa.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class MISUploadEncryptedPrikeyRequest extends BaseStruct{
    public String IdentityIdentifier;
    public String Passwd;
    public String PrikeyEncrypted;
    public String Phone;
    public String VerificationCode;

    /**
     * Fields are copied straight from the arguments. None is defaulted or checked, so a null
     * argument stays null.
     */
    public MISUploadEncryptedPrikeyRequest(String IdentityIdentifier,String Passwd,String PrikeyEncrypted,String Phone,String VerificationCode){
        this.IdentityIdentifier = IdentityIdentifier;
        this.Passwd = Passwd;
        this.PrikeyEncrypted = PrikeyEncrypted;
        this.Phone =Phone;
        this.VerificationCode = VerificationCode;
    }
}
