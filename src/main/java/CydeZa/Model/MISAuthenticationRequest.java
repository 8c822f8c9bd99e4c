/*
 * Request body for the identity-act Authentication command that getSMSMessage sends, carrying an
 * identity identifier and a phone number.
 */
package CydeZa.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class MISAuthenticationRequest extends BaseStruct {


    public String IdentityIdentifier;
    public String Phone;

    public MISAuthenticationRequest(String identity,String phone){
        this.IdentityIdentifier = identity;
        this.Phone = phone;
    }

}
