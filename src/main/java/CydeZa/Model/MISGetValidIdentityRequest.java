/*
 * Request body for the GetValidIdentity command, holding the identity, password, phone and
 * verification code.
 */
package CydeZa.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class MISGetValidIdentityRequest extends BaseStruct {
    public String IdentityIdentifier;
    public String Passwd;
    public String Phone;
    public String VerificationCode;
    public String Code;

    public MISGetValidIdentityRequest(String IdentityIdentifier, String Passwd, String Phone, String VerificationCode) {
        this.IdentityIdentifier = IdentityIdentifier;
        this.Passwd = Passwd;
        this.Phone = Phone;
        this.VerificationCode = VerificationCode;
        // Code becomes the four-letter string "null", not a Java null, and no constructor argument
        // sets it.
        this.Code = "null";
    }
}
