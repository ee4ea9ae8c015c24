/*
 * Stand-in for the host platform's transactions. Each thread has a stack of open units. required()
 * joins the innermost open unit, or opens one when there is none; requiresNew() always opens its
 * own. Every store write is recorded in the innermost unit, and a unit marked for rollback undoes
 * its writes, newest first, when its own handle closes.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> UNITS = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        TXHandle open = UNITS.get().peek();
        return open == null ? requiresNew() : new TXHandle(open);
    }

    public static TXHandle requiresNew() {
        TXHandle unit = new TXHandle(null);
        UNITS.get().push(unit);
        return unit;
    }

    /** Records how to undo a write in the innermost open unit; outside any unit it stands. */
    public static void recordUndo(Runnable undo) {
        TXHandle open = UNITS.get().peek();
        if (open != null) {
            open.addUndo(undo);
        }
    }

    static void end(TXHandle unit) {
        UNITS.get().remove(unit);
    }
}
