/*
 * Command-line walk-through that registers, logs in or fetches VPN server info from a VMS at
 * vms_ip through BC_API. Each test method builds a fresh instance and calls
 * generateForeverIdentity to set up the shared KeyManagerExample.INSTANCE key chain. It then signs
 * or handles certificates as needed, builds a request model, sends it and prints the request JSON,
 * the response JSON and the response Code. Registration imports the certificate from the response
 * Data under certPasswd. Login reads it back from the key chain with the same certPasswd, so both
 * runs must use the same identityPath and password.
 */
package examples;

import VelviRix.BC_API;
import VelviRix.Model.LoginWithSignRequest;
import VelviRix.Model.RegisterWithSignRequest;
import VelviRix.Model.VpnServerInfoRequest;
import VelviRix.TCPNet.Message.NetworkResponse;
import VelviRix.Utils.Base64Helper;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import minsecurity.certificate.cert.CertException;

import org.bouncycastle.crypto.CryptoException;

public class VPNLoginExample {
    /**
     * Folder holding the identity files; main replaces it with its second argument.
     */
    public static String identityPath = "D:\\TEST\\Identitys\\";
    public static String username = "testuser1";
    /**
     * The same password bytes are used to import the certificate in testRegister and to export it
     * in testLogin.
     */
    public static byte[] certPasswd = "<cert-password>".getBytes(StandardCharsets.UTF_8);
    public static String identityName = "/" + Base64Helper.Base64PlusEncode(username);
    /**
     * Server address that each test copies into a new BC_API before sending; main replaces it with
     * its first argument.
     */
    public static String vms_ip = "203.0.113.10";
    public static String email = "testuser1@mail.example";


    /**
     * 生成非易失的身份
     */
    public void generateForeverIdentity(String username, String identityPath) {
        // This local hides the static identityName and puts "/" before the raw user name without
        // Base64 encoding, so testuser1 gives /testuser1.
        String identityName = "/" + username;
        KeyManagerExample.INSTANCE.initKeyChain(identityName, identityPath);
    }

    /**
     * 将传入的字节数组使用当前的Identity进行签名
     */
    public byte[] signBytes(byte[] bytes) {
        try {
            // Signs with whichever identity the shared key chain holds as current, so
            // generateForeverIdentity must run first. On CryptoException it prints the trace and
            // returns null, and callers then put that null straight into a request.
            return KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().sign(bytes);
        } catch (CryptoException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 函数重载 对传入的字符串进行签名
     */
    public byte[] signBytes(String bytes) {
        // The text is encoded as UTF-8 first, so the signature covers those bytes.
        return signBytes(bytes.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 用于将cert文件导入keyChain的证书库中
     */
    public boolean importVMSCert(byte[] certString, byte[] certPasswd) {
        try {
            // Any exception from the import is printed and turned into false, so callers only ever
            // see the boolean.
            return KeyManagerExample.INSTANCE.getKeyChain().getIdentifyManager().importCert(certString, certPasswd);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 重载，函数传入的是一个string参数
     */
    public boolean importVMSCert(String certString, byte[] certPasswd) {
        // Turns the string into UTF-8 bytes and passes them to the byte[] overload, which does the
        // import.
        return importVMSCert(certString.getBytes(StandardCharsets.UTF_8), certPasswd);
    }


    /**
     * 从cert文件中取出字符串
     */
    public String exportVMSCert(String identityName, byte[] certPasswd) {
        try {
            // Returns null after printing the trace if any of the listed crypto or certificate
            // exceptions is thrown.
            return KeyManagerExample.INSTANCE.getKeyChain().getIdentifyManager().dumpCert(identityName, certPasswd);
        } catch (NoSuchPaddingException | InvalidKeyException | CertException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从cert文件中取出当前身份的字符串
     */
    public String exportVMSCert(byte[] certPasswd) {
        // The current identity's name is taken from the key chain, so testLogin exports the
        // certificate of the identity that generateForeverIdentity just set up.
        String identityName = KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().getName();
        System.out.println("!!!: " + identityName);
        return exportVMSCert(identityName, certPasswd);
    }

    /**
     * 测试注册，通过Register向vms注册，并在本地保存应答中的证书
     */
    public void testRegister() {
        // It works on a second instance, which is fine because the state that matters lives in
        // static fields and in the shared KeyManagerExample.INSTANCE.
        VPNLoginExample vpnExample = new VPNLoginExample();
        //生成永久的身份
        vpnExample.generateForeverIdentity(username, identityPath);
        // The registration signature covers the UTF-8 bytes of the user name.
        byte[] registerSign = vpnExample.signBytes(username);
        // The public key text is the current identity's pubkey bytes read back as UTF-8.
        String pubKey = new String(KeyManagerExample.INSTANCE.getKeyChain().getCurrentIdentity().getPubkey().getBytes(), StandardCharsets.UTF_8);
        System.out.println("pubkey: " + pubKey);
        // All values are fixed test data given by position. Certificate is passed as an empty
        // string, and the signature ends up in the request's EncryptedPwd field.
        RegisterWithSignRequest request = new RegisterWithSignRequest(1, username, "password", "13800000000", "1234", email, "dev", "", pubKey, 0, 0, "1625142358", registerSign);
        try {
            System.out.println("register request:  " + request.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        BC_API bc_api = new BC_API();
        bc_api.ip = vms_ip;
        NetworkResponse networkResponse = bc_api.register(request);
        try {
            System.out.println("注册应答: " + networkResponse.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The Code is only printed, and the certificate import below runs whatever its value is.
        System.out.println(networkResponse.Code);

        // The response Data is used as the certificate and saved under certPasswd.
        boolean flag = vpnExample.importVMSCert(networkResponse.Data, certPasswd);
        System.out.println("保存证书应答: " + flag);
    }

    /**
     * 测试登录
     */
    public void testLogin() {
        VPNLoginExample vpnExample = new VPNLoginExample();
        //生成永久的身份
        vpnExample.generateForeverIdentity(username, identityPath);
        byte[] loginSign = vpnExample.signBytes(username);
        // If the export fails this is null, and the login request is then built with a null
        // certificate.
        String cert = vpnExample.exportVMSCert(certPasswd);
        System.out.println("证书取出: " + cert);

        LoginWithSignRequest loginWithSignRequest = new LoginWithSignRequest(username, "password", cert, loginSign, "Android-number1");
        try {
            System.out.println("login request:  " + loginWithSignRequest.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        BC_API bc_api = new BC_API();
        bc_api.ip = vms_ip;
        NetworkResponse networkResponse = bc_api.login(loginWithSignRequest);
        try {
            System.out.println("登录应答: " + networkResponse.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        System.out.println(networkResponse.Code);
    }

    /**
     * 测试获取VPN信息部分的函数
     */
    public VpnServerInfoListExample testGetVPNInfo() {
        VPNLoginExample vpnExample = new VPNLoginExample();
        //生成永久的身份
        vpnExample.generateForeverIdentity(username, identityPath);

        // Only a fixed number and the user name go into this request; nothing is signed for it.
        VpnServerInfoRequest vpnServerInfoRequest = new VpnServerInfoRequest(1233, username);

        try {
            System.out.println("vpn request: " + vpnServerInfoRequest.toJson());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        BC_API bc_api = new BC_API();
        bc_api.ip = vms_ip;
        NetworkResponse networkResponse = bc_api.getVpnServerInfo(vpnServerInfoRequest);
        try {
            System.out.println("获取vpn信息的应答: " + networkResponse.toJson());
            System.out.println("获取到的vpn信息: " + new String(networkResponse.Data));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        System.out.println(networkResponse.Code);
        VpnServerInfoListExample list = new VpnServerInfoListExample();
        // Returns the parsed list only when parseToVpnInfoList reports success, and null
        // otherwise.
        boolean flag = list.parseToVpnInfoList(networkResponse.Data);
        if (flag) {//如果已经解析json成功
            return list;
        } else {
            return null;
        }
    }

    /**
     * Optional arguments: the VMS address, the identity folder, and register, login or vpn. With
     * none it logs in at the address above.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            vms_ip = args[0];
        }
        if (args.length > 1) {
            identityPath = args[1];
        }
        String job = args.length > 2 ? args[2] : "login";
        if (job.equals("register")) {
            new VPNLoginExample().testRegister();
        } else if (job.equals("vpn")) {
            new VPNLoginExample().testGetVPNInfo();
        } else {
            new VPNLoginExample().testLogin();
        }
    }
}
