/*
 * Stand-in for the host platform's logger; messages go to java.util.logging, with "{}" filled in
 * from the arguments in order.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        logger.log(Level.INFO, fill(message, args));
    }

    public void error(String message, Object... args) {
        Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        logger.log(Level.SEVERE, fill(message, args), thrown);
    }

    public void error(Throwable thrown) {
        logger.log(Level.SEVERE, String.valueOf(thrown.getMessage()), thrown);
    }

    private static String fill(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }
}
