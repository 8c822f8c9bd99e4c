package welmetor;

import common.LoggerHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import packet.LpPacket;

import util.ByteHelper;

public class UdpTransport extends Transport implements ITransport {

    public DatagramChannel channel;
    /**
     * Reused by every receive; only the first readLen bytes after a receive belong to the current
     * datagram.
     */
    public byte[] recvBuf;
    public SocketAddress remoteUdpAddr;

    public UdpTransport() {

    }

    public void init(DatagramChannel channel, SocketAddress remoteUdpAddr) throws WelmeTorException {
        try {
            // A channel the caller left unconnected is connected here, so getLocalAddress below is
            // non-null. WelmeTor.initWithUdp connects beforehand, so this branch is skipped on
            // that path.
            if (channel.getLocalAddress() == null) {
                channel.socket().connect(remoteUdpAddr);
            }
            this.channel = channel;
            this.localAddr = channel.getLocalAddress().toString();
            this.localUri = "udp://" + this.localAddr;
            System.out.println("lu: " + this.localUri);
            this.remoteAddr = remoteUdpAddr.toString();
            this.remoteUri = "udp://" + this.remoteAddr;
            // A datagram longer than this 9000-byte buffer is truncated by receive. The size
            // equals WelmeTor.DefaultMtuSize.
            this.recvBuf = new byte[9000];
            this.remoteUdpAddr = remoteUdpAddr;
            System.out.println("ru: " + this.remoteUri);
            return;
        } catch (IOException e) {
            throw new WelmeTorException("UdpTransport.init: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            this.channel.close();
        } catch (IOException e) {
            LoggerHelper.info(e.getMessage());
        }
    }

    @Override
    public boolean send(LpPacket lpPacket) throws WelmeTorException {
        try {
            byte[] encodeBuf = encodeLpPacket2ByteArray(lpPacket);
            // An empty encoding is reported as false without sending anything.
            if (encodeBuf.length <= 0) {
                return false;
            }
            LoggerHelper.info("start write to udp : " + this.remoteUdpAddr.toString());
            // the channel may not be connected yet, so address the remote explicitly.
            int res = channel.send(ByteBuffer.wrap(encodeBuf), this.remoteUdpAddr);
            // Any non-negative byte count from send, zero included, is taken as success.
            if (res >= 0) {
                return true;
            }
            return false;
        } catch (WelmeTorException | IOException e) {
            throw new WelmeTorException("UdpTransport.send: " + e.getMessage());
        }
    }


    /**
     * 接收前确保channel已连接到远端地址，只接收来自该地址的数据报。
     */
    private LpPacket doReceive() throws WelmeTorException {
        try {

            if (!this.channel.isConnected()) {
                this.channel.connect(this.remoteUdpAddr);
            }
            DatagramPacket receivePacket = new DatagramPacket(this.recvBuf,
                    this.recvBuf.length);
            // Through the socket adapter this blocks for at most the SO_TIMEOUT set by
            // setReadTimeout; a timeout surfaces as SocketTimeoutException, an IOException, and is
            // rewrapped below.
            this.channel.socket().receive(receivePacket);
            int readLen = receivePacket.getLength();
            // An empty datagram gives null instead of a packet.
            if (readLen <= 0) {
                return null;
            }
            byte[] readBytes = ByteHelper.getLenBytes(this.recvBuf, 0, readLen);
            LoggerHelper.info("recv from udp: " + this.remoteAddr);
            return this.parseByteArray2LpPacket(readBytes);
        } catch (IOException e) {
            throw new WelmeTorException("UdpTransport.doReceive: " + e.getMessage() + " ; Cause: read timeout.");
        }
    }


    @Override
    public LpPacket receive() throws WelmeTorException {
        return doReceive();
    }

    @Override
    public boolean setReadTimeout(long duration) throws WelmeTorException {
        try {
            System.out.println("udp setReadTimeout duration: " + duration);
            // A zero or negative duration leaves the earlier timeout in force and still returns
            // true.
            if (duration <= 0) {
                return true;
            }
            // The cast keeps only the low 32 bits: 4294968296 becomes 1000, and values that land
            // on a negative int make setSoTimeout throw IllegalArgumentException.
            this.channel.socket().setSoTimeout((int) duration);
            return true;
        } catch (SocketException e) {
            throw new WelmeTorException("UdpTransport.setReadTimeout" + e.getMessage());
        }
    }
}
