/*
 * Base for transports. It holds the addresses and URIs that subclasses fill in, and converts
 * LpPackets to and from wire bytes with a fresh Encoder or Block on each call.
 */
package welmetor;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.SizeT;

import packet.LpPacket;
import packet.PacketException;

/**
 * The addresses of a transport and the conversion of LpPackets to and from their wire bytes.
 */
public class Transport {
    public String localAddr;
    public String localUri;
    public String remoteAddr;
    public String remoteUri;
    public LinkService linkService;

    public String getLocalUri() {
        return localUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    /**
     * The LpPacket's TLV; an empty array when it does not encode.
     */
    public byte[] encodeLpPacket2ByteArray(LpPacket lpPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            // Each call resets a new encoder, so no bytes carry over between packets.
            encoder.encoderReset(new SizeT(65536), new SizeT(0));
            // A negative result means the packet did not encode. It is returned as an empty array,
            // which StreamTransport.send treats as failure.
            if (lpPacket.wireEncode(encoder) < 0) {
                return new byte[0];
            }
            // The buffer is taken to hold exactly the encoded bytes; CodecTest checks this same
            // equality against the returned length.
            return encoder.getBuffer();
        } catch (EncoderException | PacketException e) {
            throw new WelmeTorException("Transport.encodeLpPacket2ByteArray: " + e.getMessage());
        }
    }

    /**
     * The LpPacket in bytes, null when they hold a TLV of another type.
     */
    public LpPacket parseByteArray2LpPacket(byte[] bytes) throws WelmeTorException {
        try {
            LpPacket lpPacket = new LpPacket();
            // A decode that returns false, such as a TLV of type 0xFB in CodecTest, gives null,
            // while malformed bytes throw.
            return lpPacket.wireDecode(new Block(bytes, true)) ? lpPacket : null;
        } catch (BlockException | PacketException e) {
            throw new WelmeTorException("Transport.parseByteArray2LpPacket: " + e.getMessage());
        }
    }
}
