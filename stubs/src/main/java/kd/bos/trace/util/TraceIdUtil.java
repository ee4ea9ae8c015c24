/*
 * Stand-in for the host platform: the trace id of the current thread's request.
 */
package kd.bos.trace.util;

import java.util.UUID;

public class TraceIdUtil {
    private static final ThreadLocal<String> TRACE_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());

    public static String getCurrentTraceIdString() {
        return TRACE_ID.get();
    }
}
