// Lines moved out of StepRecordWorker unchanged: the roles that copy library internals (CameraX
// ImageCapture request processing and SurfaceRequest results, Room RoomOpenHelper migration and
// master table, SupportSQLite database deletion, RecyclerView ViewBoundsCheck and span caches). No app
// code creates these roles; the file stays out of the build.
package app.sync;

import app.room.DatabaseCallback;
import app.delegate.ActivityCallback;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import androidx.lifecycle.A_2;
import androidx.work.impl.WorkDatabase_Impl;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import app.loader.TreeNode;
import app.camera.CameraError;
import app.camera.CameraException;
import app.camera.ErrorCode;
import app.camera.Completer;
import app.camera.Session;
import app.camera.Camera;
import app.camera.Result;
import app.camera.Request;
import app.camera.SessionError;
import app.camera.SurfaceResult;
import app.recycler.Rect2;
import app.recycler.LayoutManager;
import app.task2.Consumer;
import app.database.DatabaseConfig;
import app.database.BaseDatabase;
import app.migration.Migration;
import mta.Logger2;
import app.sqlite.LocationBinder;
import app.function.ResultConsumer;
import app.check.MarkerCoordinates;

final class StepRecordWorkerLibraryKinds {
    /**
     * Type 4, for findChild and isChildFullyVisible, which overwrite this one Rect2 on every call.
     */
    public StepRecordWorker(LayoutManager scroller) {
        this.type = 4;
        this.source = scroller;
        this.target = new Rect2();
        ((Rect2) this.target).flags = 0;
    }

    /**
     * Type 10 leaves source and target null. Any type other than 6 or 10 gets the two
     * SparseIntArrays that clearCache expects.
     */
    public StepRecordWorker(int i) {
        this.type = i;
        switch (this.type) {
            case 6:
                this.source = new A_2();
                this.target = new HashMap<>();
                return;
            case 10:
                return;
            default:
                this.source = new SparseIntArray();
                this.target = new SparseIntArray();
                return;
        }
    }

    /**
     * Type 1, used by accept and onError to finish camera requests on the session.
     */
    public StepRecordWorker(Session session, Completer completer) {
        this.type = 1;
        this.source = completer;
        this.target = session;
    }

    /**
     * In-memory and blank names have no file and are skipped. A failed delete is only logged,
     * never thrown.
     */
    public static void deleteDatabaseFile(String file) {
        if (!file.equalsIgnoreCase(":memory:")
                && file.trim().length() != 0) {
            StringBuilder sb = new StringBuilder("deleting the database file: ");
            sb.append(file);
            Log.w("SupportSQLite", sb.toString());
            try {
                SQLiteDatabase.deleteDatabase(new File(file));
            } catch (Exception exception) {
                Log.w("SupportSQLite", "delete failed: ", exception);
            }
        }
    }
    /**
     * Walks from start toward end, excluding end. The first child matching the preferred flags
     * wins at once; otherwise the last one matching the acceptable flags is returned. Flags of 0
     * skip that test. Start equal to end returns null.
     */
    public View findChild(int start, int end, int preferredBoundsFlags, int acceptableBoundsFlags) {
        LayoutManager scroller = (LayoutManager) source;
        int ctrStart = scroller.getStart();
        int ctrEnd = scroller.getEnd();
        int next = end > start ? 1 : -1;
        View acceptable = null;
        for (int i = start; i != end; i += next) {
            View child = scroller.getChild(i);
            int childStart = scroller.getChildStart(child);
            int childEnd = scroller.getChildEnd(child);
            Rect2 rect = (Rect2) target;
            rect.parentStart = ctrStart;
            rect.parentEnd = ctrEnd;
            rect.childStart = childStart;
            rect.childEnd = childEnd;
            if (preferredBoundsFlags != 0) {
                rect.flags = preferredBoundsFlags;
                if (rect.matches()) {
                    return child;
                }
            }
            if (acceptableBoundsFlags != 0) {
                rect.flags = acceptableBoundsFlags;
                if (rect.matches()) {
                    acceptable = child;
                }
            }
        }
        return acceptable;
    }

    public void clearCache() {
        ((SparseIntArray) source).clear();
    }

    public boolean isChildFullyVisible(View view) {
        LayoutManager manager = (LayoutManager) source;
        int ctrStart = manager.getStart();
        int ctrEnd = manager.getEnd();
        int childStart = manager.getChildStart(view);
        int childEnd = manager.getChildEnd(view);
        // Uses the shared Rect2 with a fixed flag set, overwriting whatever findChild left there.
        Rect2 helper = (Rect2) target;
        helper.parentStart = ctrStart;
        helper.parentEnd = ctrEnd;
        helper.childStart = childStart;
        helper.childEnd = childEnd;
        helper.flags = 24579;
        return helper.matches();
    }

    @Override
    public void accept(Object temp) {
        switch (type) {
            case 1: {
                Result camResult = (Result) temp;
                // Counting, completing, clearing the in-flight slots and submitting the next
                // request all happen under the session lock, in that order.
                synchronized (((Session) this.target).lock) {
                    Request newCamResult = new Request(camResult);
                    newCamResult.attach((Session) this.target);
                    ((Session) this.target).completedCount += 1;
                    ((Completer) source).complete(newCamResult);
                    ((Session) this.target).inFlight = null;
                    ((Session) this.target).inFlightCompleter = null;
                    ((Session) this.target).submitNext();
                }
                return;
            }
            default:
                ((ResultConsumer) source).accept(new SurfaceResult(0, (Surface) this.target));
        }
    }
    /**
     * Builds the path greedily: from each version it takes the step reaching farthest toward the
     * target without passing it. With 1→2, 1→3 and 3→4, going from 1 to 4 uses 1→3 and then 3→4.
     * Equal versions need no steps but are still validated.
     */
    public void myMigrate(LocationBinder db, int migrationStartVersion, int migrationEndVersion) {
        int startVersion = migrationStartVersion;
        int endVersion = migrationEndVersion;
        ActivityCallback delegate = (ActivityCallback) this.target;
        if (this.source != null) {
            DatabaseConfig databaseConfig = (DatabaseConfig) this.source;
            TreeNode migrationContainer = databaseConfig.migrations;
            List<Migration> migrationList;
            if (startVersion != endVersion) {
                boolean startToEnd = endVersion > startVersion;
                ArrayList<Migration> subList = new ArrayList<Migration>();
                int start = startVersion;
                int end = endVersion;
                migrationList = subList;
                loop:
                while (startToEnd ? start < end : start > end) {
                    TreeMap<Integer, Migration> migrations = (TreeMap) migrationContainer.entries.get(start);
                    if (migrations != null) {
                        Set<Integer> descOrderKeys = startToEnd ? migrations.descendingKeySet() : migrations.keySet();
                        for (Integer key : descOrderKeys) {
                            final int currentKey = key;
                            boolean shouldAdd = startToEnd ? (currentKey <= end && currentKey > start) : (currentKey >= end && currentKey < start);
                            if (shouldAdd) {
                                subList.add(migrations.get(key));
                                start = currentKey;
                                continue loop;
                            }
                        }
                    }

                    //cannot find a migration path in this row
                    migrationList = null;
                    // A version with no usable step leaves no path, so the code falls through to
                    // the destructive branch or its exception.
                    break;
                }
            } else {
                migrationList = Collections.emptyList();
            }
            if (migrationList != null) {
                ArrayList<String> triggerList = new ArrayList<>();
                final String q = "SELECT name FROM sqlite_master WHERE type = 'trigger'";
                Cursor cursor = db.query(q);
                try {
                    while (cursor.moveToNext()) {
                        triggerList.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }

                // Names are collected and the cursor closed before any DROP runs. Only Room FTS
                // sync triggers are removed, before the migrations.
                for (String trigger : triggerList) {
                    if (!trigger.startsWith("room_fts_content_sync_")) continue;
                    db.execSQL("DROP TRIGGER IF EXISTS ".concat(trigger));
                }

                for (Migration migration : migrationList) {
                    migration.migrate(db);
                }

                // Only a passing check after all migrations stores the identity hash. Otherwise
                // the reported tag is thrown.
                Logger2 error = ActivityCallback.validate(db);
                if (error.enabled) {
                    createMasterTable(db);
                    return;
                }
                throw new IllegalStateException("Migration didn't properly handle: " + error.tag);
            }
        }

        DatabaseConfig config = (DatabaseConfig) this.source;
        // Throws with no config, or when migration is required, unless this is a downgrade with
        // allowDowngrade set. Otherwise every table is dropped and created again.
        if (config == null || ((startVersion > endVersion && config.allowDowngrade) ? false : config.requireMigration)) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("A migration from ");
            msgBuilder.append(startVersion);
            msgBuilder.append(" to ");
            msgBuilder.append(endVersion);
            msgBuilder.append(" was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
            throw new IllegalStateException(msgBuilder.toString());
        }

        db.execSQL("DROP TABLE IF EXISTS `Dependency`");
        db.execSQL("DROP TABLE IF EXISTS `WorkSpec`");
        db.execSQL("DROP TABLE IF EXISTS `WorkTag`");
        db.execSQL("DROP TABLE IF EXISTS `SystemIdInfo`");
        db.execSQL("DROP TABLE IF EXISTS `WorkName`");
        db.execSQL("DROP TABLE IF EXISTS `WorkProgress`");
        db.execSQL("DROP TABLE IF EXISTS `Preference`");

        int implState = WorkDatabase_Impl.s;
        BaseDatabase databaseObject = (WorkDatabase_Impl) delegate.database;
        if (databaseObject.callbacks != null) {
            for (int i = 0, size = databaseObject.callbacks.size(); i < size; i++) {
                final DatabaseCallback callback = (DatabaseCallback) databaseObject.callbacks.get(i);
                callback.getClass();
            }
        }

        ActivityCallback.createTables(db);
    }
    public void createMasterTable(LocationBinder db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes repeated calls replace one row instead of adding more.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
    }
    @Override
    public void onError(Throwable error) {
        switch (type) {
            case 1:
                synchronized (((Session) this.target).lock) {
                    // A cancellation does not fail the completer. Either way the in-flight slots
                    // are cleared and the next request is submitted, so the queue keeps moving.
                    if (!(error instanceof CancellationException)) {
                        ErrorCode code = Camera.ERROR_CODE;
                        // CameraError is tested first and maps to 3, CameraException to 2,
                        // anything else to 0.
                        int errorCode = error instanceof CameraError ? 3 : error instanceof CameraException ? 2 : 0;
                        ((Completer) source).fail(errorCode, error != null ? error.getMessage() : "Unknown error", error);
                    }
                    ((Session) this.target).inFlight = null;
                    ((Session) this.target).inFlightCompleter = null;
                    ((Session) this.target).submitNext();
                }
                return;
            default:
                // This role expects only SessionError here. The result is sent with code 1 after
                // the check.
                boolean sab = error instanceof SessionError;
                MarkerCoordinates.check("Camera surface session should only fail with request cancellation. Instead failed due to:\n"
                        + error, sab);
                SurfaceResult message = new SurfaceResult(1, (Surface) this.target);
                ((ResultConsumer) this.source).accept(message);
                return;
        }
    }
}
