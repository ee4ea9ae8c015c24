/*
 * Stand-in for the host platform: the handle of a transaction unit, either the unit's own or one
 * that joined it. close() keeps the unit's writes unless the unit was marked for rollback and not
 * committed before; a joined handle marks the unit it joined and leaves the closing to its owner.
 */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TXHandle implements AutoCloseable {
    private final TXHandle joined;
    private final List<Runnable> undos = new ArrayList<>();
    private boolean rollback;
    private boolean committed;
    private boolean closed;

    TXHandle(TXHandle joined) {
        this.joined = joined;
    }

    public void commit() {
        if (joined == null) {
            committed = true;
        }
    }

    public void markRollback() {
        if (joined != null) {
            joined.markRollback();
        } else if (!committed) {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (joined != null || closed) {
            return;
        }
        closed = true;
        TX.end(this);
        if (rollback) {
            for (int i = undos.size() - 1; i >= 0; i--) {
                undos.get(i).run();
            }
        }
    }

    void addUndo(Runnable undo) {
        undos.add(undo);
    }
}
