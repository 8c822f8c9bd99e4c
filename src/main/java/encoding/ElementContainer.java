/*
 * A plain ArrayList of Blocks; length and getBlock are size and get, and getBlock throws when the
 * index is out of range.
 */
package encoding;

import java.util.ArrayList;

/**
 * The sub-elements of a block, in wire order.
 */
public class ElementContainer extends ArrayList<Block> {

    public int length() {
        return size();
    }

    public Block getBlock(int i) {
        return get(i);
    }
}
