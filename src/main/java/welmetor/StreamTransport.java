/*
 * Implements the transport contract over a blocking stream Socket, shared by the TCP and Unix
 * subclasses, which call init with their scheme and addresses. send writes one encoded LpPacket in
 * a single write. receive rebuilds exactly one TLV from the stream: it reads the type number, the
 * length number, then that many value bytes, copying each piece into a buffer that is parsed as
 * one LpPacket. The socket read timeout applies to every read inside receive.
 */
package welmetor;

import common.LoggerHelper;

import encoding.BlockException;
import encoding.VlInt;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import packet.LpPacket;

/**
 * A transport over a stream socket (TCP or a Unix socket): each LpPacket is one TLV in the
 * stream, and a receive reads exactly one.
 */
public abstract class StreamTransport extends Transport implements ITransport {
    public Socket socket;

    protected void init(Socket socket, String scheme, Object localAddr, Object remoteAddr) {
        this.socket = socket;
        this.localAddr = String.valueOf(localAddr);
        this.localUri = scheme + this.localAddr;
        this.remoteAddr = String.valueOf(remoteAddr);
        this.remoteUri = scheme + this.remoteAddr;
    }

    @Override
    public boolean send(LpPacket lpPacket) throws WelmeTorException {
        try {
            byte[] encodeBuf = encodeLpPacket2ByteArray(lpPacket);
            // An empty buffer means the packet did not encode; it is reported as false and nothing
            // is written.
            if (encodeBuf.length <= 0) {
                return false;
            }
            socket.getOutputStream().write(encodeBuf);
            return true;
        } catch (IOException e) {
            throw new WelmeTorException(getClass().getSimpleName() + ".send: " + e.getMessage());
        }
    }

    /**
     * Reads one TLV (type, length, value); a timeout or the end of the stream throws.
     */
    @Override
    public LpPacket receive() throws WelmeTorException {
        try {
            ByteArrayOutputStream tlv = new ByteArrayOutputStream();
            // The type is read only to keep its bytes in the buffer. Its value is not checked
            // here; an LpPacket decode of a TLV of another type yields null.
            readVlInt(tlv);
            long length = readVlInt(tlv);
            // A decoded length may not fit the int that readExactly and a Java array need. For
            // example, a 9-byte length of 0x100000000 is rejected before any value bytes are read.
            if (length < 0 || length > Integer.MAX_VALUE) {
                throw new WelmeTorException(getClass().getSimpleName() + ".receive: length " + Long.toUnsignedString(length) + " out of range");
            }
            // The bytes read so far (type and length) plus the value make up the complete TLV
            // handed to the parser.
            tlv.write(readExactly((int) length));
            return parseByteArray2LpPacket(tlv.toByteArray());
        } catch (IOException | BlockException e) {
            // A read timeout is an IOException, so it also ends up here; FaceTest relies on a
            // timed-out receive throwing.
            throw new WelmeTorException(getClass().getSimpleName() + ".receive: " + e.getMessage());
        }
    }

    private long readVlInt(ByteArrayOutputStream tlv) throws IOException, BlockException {
        byte[] first = readExactly(1);
        // The first byte decides how many bytes the number takes. Per CodecTest, values up to 252
        // take 1 byte, up to 0xFFFF take 3, up to 0xFFFFFFFF take 5, and larger values take 9.
        byte[] number = new byte[VlInt.encodedSize(first[0])];
        number[0] = first[0];
        // For a one-byte number this reads zero further bytes.
        System.arraycopy(readExactly(number.length - 1), 0, number, 1, number.length - 1);
        tlv.write(number);
        return VlInt.decode(number, 0).value;
    }

    private byte[] readExactly(int count) throws IOException {
        // readNBytes blocks until count bytes arrive or the stream ends, so a short result can
        // only mean end of stream.
        byte[] bytes = socket.getInputStream().readNBytes(count);
        if (bytes.length < count) {
            throw new EOFException("end of stream");
        }
        return bytes;
    }

    @Override
    public boolean setReadTimeout(long duration) throws WelmeTorException {
        try {
            // Zero or negative durations are not passed on, because setSoTimeout(0) would mean
            // waiting forever; the earlier timeout stays in force.
            if (duration > 0) {
                socket.setSoTimeout((int) duration);
            }
            return true;
        } catch (IOException e) {
            throw new WelmeTorException(getClass().getSimpleName() + ".setReadTimeout: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // A failure to close is only logged, so close never throws.
            LoggerHelper.info(e.getMessage());
        }
    }
}
