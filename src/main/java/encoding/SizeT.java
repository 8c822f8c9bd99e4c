/*
 * A byte count passed to the encoder, kept as a long.
 */
package encoding;

public class SizeT {
    public long value;

    public SizeT(long value) {
        this.value = value;
    }
}
