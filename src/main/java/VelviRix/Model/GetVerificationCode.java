/*
 * Request message that carries only a user name and a phone number, both set by its constructor.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class GetVerificationCode extends BaseStruct {

    public GetVerificationCode(String userName, String phone) {
        UserName = userName;
        Phone = phone;
    }

    public String UserName;
    public String Phone;

}
