/*
 * Link layer that wraps encoded MIN packets in LpPacket frames for an ITransport and unwraps
 * received ones. sendInterest, sendData, sendCPacket and sendMINPacket encode into an 8800-byte
 * encoder and hand the bytes to sendByteBuffer. That method splits them into fragments sized from
 * mtu minus the header size measured by calculateLpPacketHeadSize. All fragments of one packet
 * share lpPacketId, which goes up once per packet. The quick paths put a CPacket or bytes encoded
 * by the caller into one unfragmented LpPacket. init must run before any send, and transport must
 * be assigned from outside because every send and receive goes through it.
 */
package welmetor;

import component.ComponentException;
import component.Identifier;
import component.LpPacketFragmentId;
import component.LpPacketFragmentNum;
import component.LpPacketFragmentSeq;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.SizeT;

import java.util.concurrent.ConcurrentLinkedQueue;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;
import packet.PacketException;

import util.ByteHelper;

public class LinkService {
    /**
     * Extra encoder room added to the 8800-byte payload, used only when measuring the header size.
     */
    private final int LpPacketHeaderMaxSize = 1000;
    public ITransport transport;
    public WelmeTor welmeTor = new WelmeTor();
    public int mtu;
    /**
     * Bytes an LpPacket adds around its value, derived once in init and subtracted from mtu to
     * size fragments.
     */
    public int lpPacketHeadSize;
    /**
     * Packet counter shared by sendByteBuffer and both quick builders; each logical packet uses
     * one value, whether it is sent as one frame or many.
     */
    public long lpPacketId;

    public byte[] cpacketBytes;

    /**
     * Measures the largest header by encoding an LpPacket whose three fragment fields are all
     * Long.MAX_VALUE around an 8800-byte value, then subtracting 8800. For example, an encoded
     * length of 8830 gives a head size of 30.
     */
    private void calculateLpPacketHeadSize() throws WelmeTorException {
        try {
            LpPacket lpPacket = new LpPacket();
            lpPacket.lpPacketHeader.setLpPacketFragmentId(new LpPacketFragmentId(Long.MAX_VALUE));
            lpPacket.lpPacketHeader.setLpPacketFragmentSeq(new LpPacketFragmentSeq(Long.MAX_VALUE));
            lpPacket.lpPacketHeader.setLpPacketFragmentNum(new LpPacketFragmentNum(Long.MAX_VALUE));

            byte[] buf = new byte[8800];
            lpPacket.setValue(buf);

            Encoder encoder = new Encoder();
            // The capacity has room for the 8800-byte payload plus up to LpPacketHeaderMaxSize
            // bytes of header, so the worst-case encode fits.
            if (!encoder.encoderReset(new SizeT(8800 + LpPacketHeaderMaxSize), new SizeT(0))) {
                throw new WelmeTorException("LinkService.calculateLpPacketHeadSize: encoderReset error");
            }
            // header size = encoded size minus the payload size
            lpPacketHeadSize = lpPacket.wireEncode(encoder);
            lpPacketHeadSize -= 8800;
        } catch (EncoderException | PacketException e) {
            throw new WelmeTorException("LinkService.calculateLpPacketHeadSize: " + e.getMessage());
        }
    }

    /**
     * Sets mtu and lpPacketHeadSize, which sendByteBuffer divides with, so no send may happen
     * before this. If the Identifier cannot be built, it returns after resetting lpPacketId and
     * leaves cpacketBytes unset.
     */
    public void init(int mtu) throws WelmeTorException {
        this.mtu = mtu;
        calculateLpPacketHeadSize();
        lpPacketId = 0;

        // generate some CPacket in advance
        Identifier serverIden = null;
        try {
            serverIden = new Identifier("/testsrc");
        } catch (ComponentException e) {
            e.printStackTrace();
            return;
        }
        CPacket cPacket = new CPacket();
        cPacket.setSrcIdentifier(serverIden);
        cPacket.setDstIdentifier(serverIden);
        cPacket.ttl.setTtl(64);
        byte[] pay = new byte[1000];
        cPacket.payload.setValue(pay);

        ConcurrentLinkedQueue<CPacket> readTunCPackets = new ConcurrentLinkedQueue<>();

        // The same CPacket object is offered each time, so the local queue holds 100000 references
        // to one packet, not copies.
        for (int i = 0; i < 100000; i += 1) {

            readTunCPackets.offer(cPacket);
        }

        Encoder encoder = new Encoder();
        try {
            encoder.encoderReset(new SizeT(8800), new SizeT(0));
        } catch (EncoderException e) {
            e.printStackTrace();
        }
        try {
            cPacket.wireEncode(encoder);
        } catch (PacketException e) {
            e.printStackTrace();
        }
        // Keeps the encoder's buffer after encoding the sample CPacket; the encoded length that
        // wireEncode returns is not stored.
        cpacketBytes = encoder.getBuffer();
    }

    /**
     * Wraps the LpPacket's payload in a Block and decodes a MINPacket from it. Returns null when
     * wireDecode reports failure, and rethrows Block or Packet errors as WelmeTorException.
     */
    private MINPacket getMINPacketFromLpPacket(LpPacket lpPacket) throws WelmeTorException {
        try {
            byte[] payload = lpPacket.payload.getValue();
            Block block = new Block(payload, true);

            MINPacket minPacket = new MINPacket();
            if (minPacket.wireDecode(block)) {
                return minPacket;
            }
        } catch (BlockException | PacketException e) {
            throw new WelmeTorException("LinkService.getMINPacketFromLpPacket: " + e.getMessage());
        }
        return null;
    }

    /**
     * May return null when the transport reads no LpPacket or its payload is not a decodable
     * MINPacket.
     */
    public MINPacket receivePacket() throws WelmeTorException {
        // A null from the transport is passed on as null without trying to decode.
        LpPacket lpPacket = this.transport.receive();
        if (lpPacket == null) {
            return null;
        }
        return this.getMINPacketFromLpPacket(lpPacket);
    }

    /**
     * Returns the raw LpPacket without decoding its payload; null passes straight through.
     */
    public LpPacket receiveQuickPacket() throws WelmeTorException {
        return this.transport.receive();
    }

    /**
     * Builds one LpPacket carrying the given id, fragment count and sequence, with a value of
     * bufLen bytes taken from offset 0 of buf. Returns whatever the transport's send reports.
     */
    private boolean sendFragment(byte[] buf, int bufLen, long fragmentId, long fragmentNum, long fragmentSeq) throws WelmeTorException {
        try {
            LpPacket lpPacket = new LpPacket();

            // set lpPacket id
            lpPacket.setId(fragmentId);
            // set lpPacket fragment num
            lpPacket.setFragmentNum(fragmentNum);
            // set lpPacket fragment seq
            lpPacket.setFragmentSeq(fragmentSeq);

            byte[] nbuf = ByteHelper.getLenBytes(buf, 0, bufLen);

            // set lpPacket value
            lpPacket.setValue(nbuf);

            return this.transport.send(lpPacket);
        } catch (WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendFragment: " + e.getMessage());
        }
    }

    private boolean sendByteBuffer(byte[] buf, int bufLen) throws WelmeTorException {
        try {
            // The 10 bytes are kept back on top of the header, and mtu must exceed
            // lpPacketHeadSize + 10. When the result is 0, the division below throws
            // ArithmeticException.
            int fragmentLen = this.mtu - this.lpPacketHeadSize - 10;
            int startIndex = 0;
            long fragmentSeq = 0;

            // Ceiling division, for example with mtu 1500 and head size 30: fragmentLen is 1460
            // and bufLen 3000 gives 2 plus a remainder of 80, so 3 fragments.
            long fragmentNum = bufLen / fragmentLen;
            if (bufLen % fragmentLen != 0) {
                fragmentNum += 1;
            }

            while (startIndex < bufLen) {
                // Only the last fragment is shortened: in the example, sequences 0 and 1 carry
                // 1460 bytes and sequence 2 carries 80.
                if (fragmentLen > bufLen - startIndex) {
                    fragmentLen = bufLen - startIndex;
                }

                byte[] nbuf = ByteHelper.getLenBytes(buf, startIndex, fragmentLen);
                // On the first failed fragment it returns false, and lpPacketId is not advanced,
                // so the next packet reuses the same id.
                if (!this.sendFragment(nbuf, fragmentLen, this.lpPacketId, fragmentNum, fragmentSeq)) {
                    return false;
                }

                startIndex += fragmentLen;
                fragmentSeq += 1;
            }

            // Runs only after every fragment has been sent. With bufLen 0 no fragment is sent, but
            // the id still advances and the method returns true.
            this.lpPacketId += 1;
            return true;
        } catch (WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendByteBuffer: " + e.getMessage());
        }
    }

    /**
     * The encoded length bufLen is passed on, so only the encoded bytes are fragmented, not the
     * rest of the 8800-byte buffer. If the encoder reset fails it returns false without sending,
     * and errors are rethrown with this method's name in front.
     */
    public boolean sendInterest(Interest interest) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(8800), new SizeT(0))) {
                return false;
            }

            int bufLen = interest.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return this.sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendInterest: " + e.getMessage());
        }
    }

    /**
     * Same encode-then-fragment path as sendInterest, applied to a Data packet.
     */
    public boolean sendData(Data data) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(8800), new SizeT(0))) {
                return false;
            }

            int bufLen = data.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return this.sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendData: " + e.getMessage());
        }
    }

    /**
     * Same encode-then-fragment path as sendInterest, applied to a CPacket.
     */
    public boolean sendCPacket(CPacket cPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(8800), new SizeT(0))) {
                return false;
            }

            int bufLen = cPacket.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return this.sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendCPacket: " + e.getMessage());
        }
    }

    /**
     * Sends the CPacket as a single frame with fragment count 1, whatever the mtu. It returns
     * false when the encoder could not be reset.
     */
    public boolean sendQuickCPacket(CPacket cPacket) throws WelmeTorException {
        try {
            LpPacket lpPacket = this.getLpPacketFromCPacket(cPacket);
            if (lpPacket == null) {
                return false;
            }

            return this.transport.send(lpPacket);
        } catch (WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendQuickCPacket: " + e.getMessage());
        }
    }

    /**
     * Wraps bytes the caller has already encoded into one frame without encoding or fragmenting
     * them.
     */
    public boolean sendQuickCPacketV3(byte[] encodedBytes) throws WelmeTorException {
        try {
            LpPacket lpPacket = this.getLpPacketFromQuickCPacket(encodedBytes);
            if (lpPacket == null) {
                return false;
            }
            return this.transport.send(lpPacket);
        } catch (WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendQuickCPacketV3: " + e.getMessage());
        }
    }

    private LpPacket getLpPacketFromQuickCPacket(byte[] encodedBytes) throws WelmeTorException {
        try {
            LpPacket lpPacket = new LpPacket();
            lpPacket.setId(this.lpPacketId);
            lpPacket.setFragmentNum(1);
            lpPacket.setFragmentSeq(0);
            lpPacket.setValue(encodedBytes);

            // The id is used up when the frame is built, so a later failed send still moves
            // lpPacketId on.
            this.lpPacketId += 1;
            return lpPacket;
        } catch (Exception e) {
            throw new WelmeTorException("LinkService.getMINPacketFromLpPacket: " + e.getMessage());
        }
    }

    private LpPacket getLpPacketFromCPacket(CPacket cPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(8800), new SizeT(0))) {
                return null;
            }

            cPacket.wireEncode(encoder);
            // Unlike sendCPacket, the encoded length is ignored here, and the frame's value is the
            // whole array returned by getBuffer.
            byte[] buf = encoder.getBuffer();

            LpPacket lpPacket = new LpPacket();
            lpPacket.setId(this.lpPacketId);
            lpPacket.setFragmentNum(1);
            lpPacket.setFragmentSeq(0);
            lpPacket.setValue(buf);

            // As with the quick-bytes path, the id advances before the transport send is
            // attempted.
            this.lpPacketId += 1;
            return lpPacket;
        } catch (Exception e) {
            throw new WelmeTorException("LinkService.getMINPacketFromLpPacket: " + e.getMessage());
        }
    }

    /**
     * Same encode-then-fragment path as sendInterest, applied to any MINPacket.
     */
    public boolean sendMINPacket(MINPacket minPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            if (!encoder.encoderReset(new SizeT(8800), new SizeT(0))) {
                return false;
            }

            int bufLen = minPacket.wireEncode(encoder);
            byte[] buf = encoder.getBuffer();

            return this.sendByteBuffer(buf, bufLen);
        } catch (EncoderException | PacketException | WelmeTorException e) {
            throw new WelmeTorException("LinkService.sendMINPacket: " + e.getMessage());
        }
    }

    /**
     * Prints the three values that control fragmentation, which helps when checking the result of
     * init.
     */
    public void printSelf() {
        System.out.println("lpPacketHeadSize: " + this.lpPacketHeadSize);
        System.out.println("mtu: " + this.mtu);
        System.out.println("lpPacketId: " + this.lpPacketId);
    }
}
