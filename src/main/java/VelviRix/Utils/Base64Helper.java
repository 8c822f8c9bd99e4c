/*
 * Turns text into Base64 that can serve as a single name component.
 */
package VelviRix.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Helper {

    /**
     * URL-safe Base64 of the UTF-8 bytes, so the result can stand in an identity name.
     */
    public static String Base64PlusEncode(String text) {
        // The URL alphabet uses '-' and '_' in place of '+' and '/', so no '/' can split the
        // result; '=' padding is kept.
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
