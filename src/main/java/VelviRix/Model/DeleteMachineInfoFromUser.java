/*
 * Request message with a user name, a machine-info string, a phone number and a verification code,
 * all set by its constructor on top of BaseStruct.
 */
package VelviRix.Model;

import VelviRix.TCPNet.Message.BaseStruct;

public class DeleteMachineInfoFromUser extends BaseStruct {

    public String UserName;
    public String MachineInfo;

    /**
     * 手机号
     */
    public String Phone;

    /**
     * 验证码
     */
    public String VC;

    public DeleteMachineInfoFromUser(String userName, String machineInfo, String phone, String VC) {
        this.UserName = userName;
        this.MachineInfo = machineInfo;
        this.Phone = phone;
        this.VC = VC;
    }
}
