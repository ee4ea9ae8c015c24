/*
 * Logs the time a job spends between steps: check(msg) logs the message with the milliseconds
 * elapsed since the previous check (or start) and since start. Logging only; it never throws.
 */
package kd.hr.haos.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TimeLogger {

    private static final Log LOGGER = LogFactory.getLog(TimeLogger.class);

    private long startTime;

    private long lastTime;

    private TimeLogger() {
        startTime = System.currentTimeMillis();
        lastTime = startTime;
    }

    public static TimeLogger create() {
        return new TimeLogger();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        lastTime = startTime;
    }

    public void check(String message) {
        long now = System.currentTimeMillis();
        LOGGER.info("{} cost {} ms, total {} ms", message, now - lastTime, now - startTime);
        lastTime = now;
    }
}
