/*
 * Sends messages at INFO level to one shared java.util.logging logger named "welmetor".
 */
package common;

import java.util.logging.Logger;

public class LoggerHelper {
    private static final Logger logger = Logger.getLogger("welmetor");

    public static void info(String message) {
        logger.info(message);
    }
}
