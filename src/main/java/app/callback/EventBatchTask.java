/*
 * Runs one batch operation on a list of events. With mode 0 it passes the list to the store's
 * process method with a fixed first argument of 1. With any other mode it deletes the matching
 * rows from the events table inside a transaction, lowers the store's cached count by the rows
 * removed and calls updateCount. Both paths then empty the list, which is the same object the
 * caller passed to the constructor.
 */
package app.callback;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import mta.Logger2;

/**
 * 事件批处理任务，实现Runnable接口
 * mode 为 0 时交给存储处理，其他值时从数据库删除这些事件
 */
public final class EventBatchTask implements Runnable {
    public final int mode;
    public final ArrayList events;
    public final EventStore store;
    public final boolean writable;

    /**
     * @param store    存储
     * @param eventIds 事件
     * @param db       标记可写属性
     * @param mode     处理方式
     */
    public EventBatchTask(EventStore store, ArrayList eventIds, boolean db, int mode) {
        this.mode = mode;
        this.events = eventIds;
        this.store = store;
        this.writable = db;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.store.process(1, this.events, this.writable);
                this.events.clear();
                return;
            default:
                EventStore eventStore = this.store;
                ArrayList eventList = this.events;
                boolean isWritable = this.writable;
                // Holding the store's monitor keeps the delete and the count adjustment together
                // for any thread that locks the same store.
                synchronized (eventStore) {
                    // An empty list skips the database entirely, but the list is still cleared
                    // after the switch.
                    if (eventList.size() != 0) {
                        // 仅读取，未使用
                        Logger2 sizeLogger = EventLog.logger;

                        // Initial capacity is only a size hint; the builder grows as needed.
                        StringBuilder where = new StringBuilder(eventList.size() * 3);
                        where.append("event_id in (");
                        int size = eventList.size();
                        int index = 0;
                        Iterator iterator = eventList.iterator();

                        // Timestamps 5 and 9 yield event_id in (5,9); no comma is written after
                        // the last element, where index equals size - 1.
                        while (iterator.hasNext()) {
                            TimeLabel label = (TimeLabel) iterator.next();
                            where.append(label.timestamp);
                            if (index != size - 1) {
                                where.append(",");
                            }
                            ++index;
                        }

                        where.append(")");

                        SQLiteDatabase database = null;
                        try {
                            database = eventStore.openDatabase(isWritable);
                            database.beginTransaction();
                            int deleted = database.delete("events", where.toString(), (String[]) null);
                            // 仅读取，未使用
                            Logger2 countLogger = EventLog.logger;
                            // Subtracts only the rows actually deleted, so ids with no matching
                            // row do not reduce the count.
                            eventStore.count -= deleted;
                            database.setTransactionSuccessful();
                            eventStore.updateCount();
                        } catch (Throwable e) {
                            EventStore.logger.logThrowableIfEnabled(e);
                        } finally {
                            if (database != null) {
                                try {
                                    // If delete threw before setTransactionSuccessful,
                                    // endTransaction rolls the delete back.
                                    database.endTransaction();
                                } catch (Throwable e) {
                                    EventStore.logger.logThrowableIfEnabled(e);
                                }
                            }
                        }
                    }
                }

                this.events.clear();
                return;
        }
    }
}
