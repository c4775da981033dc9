/* Stand-in of the platform: a logger; "{}" marks take the arguments in turn. */
package kd.bos.logging;

import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        logger.fine(message);
    }
}
