/*
 * Holds four named Feature2 entries in one array. The local_no_account_mode entry is also kept as
 * its own constant.
 */
package app.fitness.sync;

import app.feature.Feature2;

public abstract class SyncTables {

    /**
     * This same object is the last element of ALL_TABLES.
     */
    public static final Feature2 LOCAL_MODE_TABLE = new Feature2("local_no_account_mode");

    public static final Feature2[] ALL_TABLES =
            new Feature2[] {
                new Feature2("temp_data_point_changelogs"),
                new Feature2("temp_session_changelogs"),
                new Feature2("temp_data_source_changelogs"),
                LOCAL_MODE_TABLE
            };
}
