/*
 * Stand-in for the host platform's id generator: ids are unique across every entity and never 0,
 * and string ids are the same numbers as text, so they hold no "!".
 */
package kd.bos.orm;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000_000L);
    private static final ORM INSTANCE = new ORM();

    public static ORM create() {
        return INSTANCE;
    }

    public long genLongId(String entityName) {
        return NEXT_ID.incrementAndGet();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(entityName);
        }
        return ids;
    }

    public String[] genStringIds(String entityName, int count) {
        return Arrays.stream(genLongIds(entityName, count)).mapToObj(String::valueOf).toArray(String[]::new);
    }
}
