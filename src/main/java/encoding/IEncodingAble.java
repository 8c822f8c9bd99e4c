/*
 * Contract shared by packet components, so that one encoder can build a packet from many parts.
 */
package encoding;

/**
 * Something that prepends its own TLV to an encoder and reads itself back from a block.
 * Implementations narrow the exceptions to their own.
 */
public interface IEncodingAble {

    /**
     * @return the number of bytes prepended, -1 on failure
     */
    int wireEncode(Encoder encoder) throws Exception;

    /**
     * In the implementations here, false means the block's type was not their own and nothing was
     * read.
     */
    boolean wireDecode(Block block) throws Exception;
}
