/*
 * Holds the database file name and the table names as fixed strings, and hands out the shared
 * database helper. Each table name has its own static getter. Because callers read names through
 * these getters, renaming a table means changing only its field here.
 */
package za.co.cysato.gt.ui.data;

import android.content.Context;

public final class DatabaseSchema {
    /**
     * These fields are private and are read only by the getters below, so they keep the values
     * given here for the life of the process.
     */
    private static String databaseName = "gt_datastore.db";

    private static String scheduleCacheTable = "ScheduleCache";

    private static String fareTypeTable = "FareType";

    private static String timetableWithTransferTable = "TimetableWithTransfer";

    private static String timetableTable = "Timetable";

    private static String stationTable = "Station";

    private static String stationMappingTable = "StationMapping";

    private static String busStationTable = "BusStation";

    private static String fareCalculatorResultsTable = "FareCalculatorResults";


    public static final String getScheduleCacheTable() {
        return scheduleCacheTable;
    }

    // Returns the shared database helper, always bound to the application context.
    public static final DatabaseHelper getDatabase(Context context) {
        // Calling getApplicationContext here means the helper never gets the caller's own context,
        // such as an Activity, whatever the caller passes in. A null context throws a
        // NullPointerException before the helper is reached.
        return DatabaseHelper.Companion.getInstance(context.getApplicationContext());
    }

    public static final String getFareTypeTable() {
        return fareTypeTable;
    }

    public static final String getTimetableWithTransferTable() {
        return timetableWithTransferTable;
    }

    public static final String getTimetableTable() {
        return timetableTable;
    }

    public static final String getStationTable() {
        return stationTable;
    }

    public static final String getStationMappingTable() {
        return stationMappingTable;
    }

    public static final String getBusStationTable() {
        return busStationTable;
    }

    public static final String getFareCalculatorResultsTable() {
        return fareCalculatorResultsTable;
    }

    public static final String getDatabaseName() {
        return databaseName;
    }
}
