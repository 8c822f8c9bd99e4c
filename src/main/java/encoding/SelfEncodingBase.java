/*
 * Encodes one component on its own and re-reads the result as a Block.
 */
package encoding;

public class SelfEncodingBase {

    /**
     * The block of x's own encoding, null when x fails to encode.
     */
    public Block selfWireEncode(IEncodingAble x) throws EncoderException, BlockException {
        Encoder encoder = new Encoder();
        // An encoding larger than 8800 bytes makes the prepend fail, and the catch below turns
        // that failure into null.
        encoder.encoderReset(new SizeT(8800), new SizeT(0));
        try {
            if (x.wireEncode(encoder) < 0) {
                return null;
            }
        } catch (Exception e) {
            System.out.println("SelfEncodingBase.selfWireEncode: " + e.getMessage());
            return null;
        }
        // Only the first TLV at the front of the buffer becomes the block.
        return new Block(encoder.getBuffer(), true);
    }
}
