/*
 * Opens the plain connection that a client talks over and returns it as a Conn.
 */
package VelviRix.TCPNet;

import VelviRix.Security.BC_KeyManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class TCPNet {

    /**
     * Opens a blocking connection to ip:port for the plain exchange (Conn.writeV1). sslIp, sslPort,
     * keyManager and serverKey are taken for the secured exchange, which no caller uses. Returns
     * null when the connection can't be made.
     */
    public Conn Dials(String ip, Integer port, String sslIp, Integer sslPort, BC_KeyManager keyManager, byte[] serverKey) {
        try {
            // SocketChannel.open with an address connects in blocking mode and returns only once
            // connected; the returned Conn then owns the channel and closes it.
            return new Conn(SocketChannel.open(new InetSocketAddress(ip, port)));
        } catch (IOException e) {
            System.out.println("TCPNet.Dials: " + e.getMessage());
            return null;
        }
    }
}
