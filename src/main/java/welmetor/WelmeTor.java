/*
 * Represents one face: a transport and a LinkService wired to each other and back to this object.
 * Each init method opens a TCP, UDP or Unix-domain channel, wraps it in the matching transport,
 * links the three objects, clears the key chain and marks the face open. Receive methods set the
 * transport's read timeout and pull packets through the link service, and the typed variants
 * discard packets of other types before converting; send methods hand straight to the link
 * service. An init method must succeed before any other call, since transport and linkService
 * start out null.
 */
package welmetor;

import component.Identifier;

import encoding.VlIntException;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;

import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;

import mgmt.MgmtException;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;
import packet.PacketException;

import security.KeyChain;

public class WelmeTor {

    // fields.
    public final int DefaultMtuSize = 9000;
    public static final int WelmeTorTypeTCP = 0;
    public static final int WelmeTorTypeUDP = 1;
    public static final int WelmeTorTypeEther = 2;
    public static final int WelmeTorTypeUnix = 3;
    public static final int WelmeTorTypeInner = 4;

    public int welmeTorType;
    public ITransport transport;
    public LinkService linkService;
    public WelmeTorCounters welmeTorCounters = new WelmeTorCounters();
    public long expireTime;
    public KeyChain keyChain;
    /**
     * True after a successful init and false after shutDown; shutDown checks it so the transport
     * is closed only once.
     */
    public boolean state;

    public WelmeTor() {

    }

    public boolean initWithTcp(String ip, Integer port) throws WelmeTorException {
        try {
            SocketChannel channel = SocketChannel.open();
            // connect是同步的，所以这里在连接后就可以建立双向通信的通路
            channel.connect(new InetSocketAddress(ip, port));
            TcpTransport tcpTransport = new TcpTransport();
            tcpTransport.init(channel);

            // The link service and transport reference each other and the link service points back
            // to this face, so all three links must be set before any send or receive.
            this.linkService = new LinkService();
            // DefaultMtuSize is the same 9000 as the UdpTransport receive buffer.
            this.linkService.init(DefaultMtuSize);
            this.linkService.welmeTor = this;
            this.linkService.transport = tcpTransport;
            tcpTransport.linkService = this.linkService;
            this.transport = tcpTransport;
            this.welmeTorType = WelmeTorTypeTCP;
            // Every init resets keyChain to null, so setKeyChain must be called after init, not
            // before.
            this.keyChain = null;
            this.state = true;
            return true;
        } catch (IOException e) {
            throw new WelmeTorException("WelmeTor.initWithTcp: " + e.getMessage());
        }
    }

    public boolean initWithUdp(String ip, Integer port) throws WelmeTorException {
        try {
            SocketAddress sa = new InetSocketAddress(ip, port);
            DatagramChannel channel = DatagramChannel.open();
            // A connected DatagramChannel only receives datagrams from sa; UdpTransport.init
            // relies on the channel already having a local address.
            channel.connect(sa);
            UdpTransport udpTransport = new UdpTransport();
            udpTransport.init(channel, sa);

            this.linkService = new LinkService();
            this.linkService.init(DefaultMtuSize);
            this.linkService.welmeTor = this;
            this.linkService.transport = udpTransport;
            udpTransport.linkService = this.linkService;
            this.transport = udpTransport;
            this.keyChain = null;
            this.welmeTorType = WelmeTorTypeUDP;
            this.state = true;
            return true;
        } catch (IOException e) {
            throw new WelmeTorException("WelmeTor.initWithUdp: " + e.getMessage());
        }
    }


    // create welmeTor by local unix socket path.
    private boolean initWithUnixSocket(String path) throws WelmeTorException {
        try {
            File unixFile = new File(path);
            UnixSocketChannel channel = UnixSocketChannel.open();
            channel.connect(new UnixSocketAddress(unixFile));
            UnixStreamTransport unixStreamTransport = new UnixStreamTransport();
            unixStreamTransport.init(channel);

            this.linkService = new LinkService();
            this.linkService.init(DefaultMtuSize);
            this.linkService.welmeTor = this;
            this.linkService.transport = unixStreamTransport;
            unixStreamTransport.linkService = this.linkService;
            this.transport = unixStreamTransport;
            this.keyChain = null;
            this.welmeTorType = WelmeTorTypeUnix;
            this.state = true;
            return true;
        } catch (IOException e) {
            throw new WelmeTorException("WelmeTor.initWithUnix: " + e.getMessage());
        }
    }

    public KeyChain getKeyChain() {
        return keyChain;
    }

    public void setKeyChain(KeyChain keyChain) {
        this.keyChain = keyChain;
    }

    /**
     * 通过helper注册一个前缀Identifier。
     */
    public boolean registerIdentifier(Identifier identifier, long timeout,
                                      IRegisterPrefixHelper helper)
            throws WelmeTorException {
        try {
            // The face's current keyChain, possibly null, goes to the helper; a false from the
            // helper passes straight through, and a MgmtException is rewrapped.
            return helper.registerPrefix(identifier, this, keyChain);
        } catch (MgmtException e) {
            throw new WelmeTorException("WelmeTor.registerIdentifier: " + e.getMessage());
        }
    }


    // MINPacket 收取接口
    public MINPacket receivePacket(long timeout) throws WelmeTorException {
        // The timeout is applied on every call; for a UDP transport a non-positive value keeps the
        // earlier timeout.
        if (!this.transport.setReadTimeout(timeout)) {
            return null;
        }
        return this.linkService.receivePacket();
    }

    /**
     * 只收取类型为0x66的MINPacket并转换为CPacket，其它类型的包被舍弃。
     */
    public CPacket receiveCPacket(long timeout) throws WelmeTorException {
        try {
            // Each discarded packet restarts the wait with the full timeout, so the total wait can
            // exceed it: with a 1000 ms timeout and two other-typed packets arriving 900 ms apart
            // before a match 900 ms later, the call returns after about 2700 ms.
            while (true) {
                MINPacket minPacket = receivePacket(timeout);
                if (minPacket == null) {
                    return null;
                }
                int packetType = minPacket.getPacketType().getVlIntValue2Int();
                if (packetType != 0x0066) {
                    continue;
                }
                // A null result here means the packet lacked a payload, TTL block or either
                // identifier; a null from receivePacket is returned the same way.
                return new CPacket().createCPacketByMINPacket(minPacket);
            }
        } catch (VlIntException | PacketException e) {
            throw new WelmeTorException("WelmeTor.receiveCPacket: " + e.getMessage());
        }
    }

    /**
     * Returns the link-layer packet without converting it. Any exception, runtime ones included,
     * is wrapped into WelmeTorException.
     */
    public LpPacket receiveQuickCPacketV3(long timeout) throws WelmeTorException {
        try {
            if (!this.transport.setReadTimeout(timeout)) {
                return null;
            }
            // Unlike the typed receives, this skips MINPacket parsing and type filtering and
            // returns the link-layer packet itself.
            return this.linkService.receiveQuickPacket();
        } catch (Exception e) {
            throw new WelmeTorException("WelmeTor.receiveQuickCPacketV3: " + e.getMessage());
        }
    }

    /**
     * 只收取类型为0x67的MINPacket并转换为Interest，其它类型的包被舍弃。
     */
    public Interest receiveInterest(long timeout) throws WelmeTorException {
        try {
            while (true) {
                MINPacket minPacket = receivePacket(timeout);
                if (minPacket == null) {
                    return null;
                }
                int packetType = minPacket.getPacketType().getVlIntValue2Int();
                // Same loop as receiveCPacket, so the same accumulated waiting applies.
                if (packetType != 0x0067) {
                    continue;
                }
                return new Interest().createInterestByMINPacket(minPacket);
            }
        } catch (VlIntException | PacketException e) {
            throw new WelmeTorException("WelmeTor.receiveInterest: " + e.getMessage());
        }
    }

    /**
     * 只收取类型为0x68的MINPacket并转换为Data，其它类型的包被舍弃。
     */
    public Data receiveData(long timeout) throws WelmeTorException {
        try {
            while (true) {
                MINPacket minPacket = receivePacket(timeout);
                if (minPacket == null) {
                    return null;
                }
                int packetType = minPacket.getPacketType().getVlIntValue2Int();
                // Any other type, including the 0x66 and 0x67 packets the other receive methods
                // look for, is dropped here and lost to them.
                if (packetType != 0x0068) {
                    continue;
                }
                return new Data().createDataByMINPacket(minPacket);
            }
        } catch (VlIntException | PacketException e) {
            throw new WelmeTorException("WelmeTor.receiveData: " + e.getMessage());
        }
    }

    public boolean sendPacket(MINPacket minPacket) throws WelmeTorException {
        return this.linkService.sendMINPacket(minPacket);
    }

    public boolean sendCPacket(CPacket cPacket) throws WelmeTorException {

        return this.linkService.sendCPacket(cPacket);
    }

    public boolean sendQuickCPacket(CPacket cPacket) throws WelmeTorException {
        return this.linkService.sendQuickCPacket(cPacket);
    }

    /**
     * Takes bytes the caller has already encoded instead of a packet object.
     */
    public boolean sendQuickCPacketV3(byte[] encodedBytes) throws WelmeTorException {
        return this.linkService.sendQuickCPacketV3(encodedBytes);
    }


    public boolean sendInterest(Interest interest) throws WelmeTorException {
        return this.linkService.sendInterest(interest);
    }

    public boolean sendData(Data data) throws WelmeTorException {
        return this.linkService.sendData(data);
    }


    /**
     * 若处于打开状态，则关闭Transport并翻转状态。
     */
    public boolean shutDown() {
        // Calls after the first do nothing, and the method always returns true.
        if (this.state == true) {
            this.transport.close();
            this.state = false;
        }
        return true;
    }


    public String getLocalUri() {
        return this.transport.getLocalUri();

    }

    public String getRemoteUri() {
        return this.transport.getRemoteUri();
    }


}
