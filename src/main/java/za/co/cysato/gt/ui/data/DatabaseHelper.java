/*
 * Defines the app's SQLite schema on top of Anko's managed open helper and hands out one shared
 * instance. onCreate creates all eight tables. createAllTables later drops and recreates only the
 * transfer, timetable and fare result tables inside use. It leaves stations, mappings, bus
 * stations, the schedule cache and fare types as they are. The shared instance sits in a static
 * field reached through Companion.getInstance, which builds it lazily from the application
 * context.
 */
package za.co.cysato.gt.ui.data;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.db.SqlTypesKt;

/**
 * Helper and wrapper class for the SQLite database
 */
public final class DatabaseHelper extends ManagedSQLiteOpenHelper {

    /**
     * Written through setInstance, which Companion.getInstance calls under its lock; setInstance
     * itself is public and not synchronized.
     */
    private static DatabaseHelper instance;

    /**
     * The entry point for the shared helper is DatabaseHelper.Companion.getInstance(context).
     */
    public static final Companion Companion = new Companion(null);

    public DatabaseHelper(Context context) {
        // The database name comes from DatabaseSchema and the version is 100; passing a null
        // cursor factory selects the platform default.
        super(context, DatabaseSchema.getDatabaseName(), null, 100);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Each create method passes true for ifNotExists, so running it against an existing table
     * leaves the table and its rows as they are. Every column is TEXT, and _id is the primary key.
     */
    private final void createTransferTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getTimetableWithTransferTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("fromCars", SqlTypesKt.getTEXT()),
                TuplesKt.to("fromTime", SqlTypesKt.getTEXT()), TuplesKt.to("toCars", SqlTypesKt.getTEXT()),
                TuplesKt.to("toTime", SqlTypesKt.getTEXT()), TuplesKt.to("transferArriveTime", SqlTypesKt.getTEXT()),
                TuplesKt.to("transferDepartTime", SqlTypesKt.getTEXT()), TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    /**
     * These static accessors and wrappers expose the private field and create methods to the
     * companion and to the block in createAllTables.
     */
    public static void setInstance(DatabaseHelper databaseHelper) {
        instance = databaseHelper;
    }

    public static void createTransferTableFor(DatabaseHelper databaseHelper, SQLiteDatabase db) {
        databaseHelper.createTransferTable(db);
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    private final void createScheduleTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getTimetableTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("cars", SqlTypesKt.getTEXT()),
                TuplesKt.to("id", SqlTypesKt.getTEXT()), TuplesKt.to("routeId", SqlTypesKt.getTEXT()),
                TuplesKt.to("scheduleTime", SqlTypesKt.getTEXT()), TuplesKt.to("sequence", SqlTypesKt.getTEXT()),
                TuplesKt.to("stationId", SqlTypesKt.getTEXT()), TuplesKt.to("weekday", SqlTypesKt.getTEXT()),
                TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    private final void createStationTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getStationTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("address", SqlTypesKt.getTEXT()),
                TuplesKt.to("fareCalculatorId", SqlTypesKt.getTEXT()), TuplesKt.to("id", SqlTypesKt.getTEXT()),
                TuplesKt.to("latitude", SqlTypesKt.getTEXT()), TuplesKt.to("longitude", SqlTypesKt.getTEXT()),
                TuplesKt.to("name", SqlTypesKt.getTEXT()), TuplesKt.to("shortName", SqlTypesKt.getTEXT()),
                TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    private final void createStationMappingTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getStationMappingTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("description", SqlTypesKt.getTEXT()),
                TuplesKt.to("id", SqlTypesKt.getTEXT()), TuplesKt.to("name", SqlTypesKt.getTEXT()),
                TuplesKt.to("stationOrder", SqlTypesKt.getTEXT()), TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    private final void createBusStationTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getBusStationTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("busRoute", SqlTypesKt.getTEXT()),
                TuplesKt.to("ct", SqlTypesKt.getTEXT()), TuplesKt.to("latitude", SqlTypesKt.getTEXT()),
                TuplesKt.to("longitude", SqlTypesKt.getTEXT()), TuplesKt.to("description", SqlTypesKt.getTEXT()),
                TuplesKt.to("se", SqlTypesKt.getTEXT()), TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    private final void createScheduleCacheTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getScheduleCacheTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("fromName", SqlTypesKt.getTEXT()),
                TuplesKt.to("toName", SqlTypesKt.getTEXT()), TuplesKt.to("fromStationId", SqlTypesKt.getTEXT()),
                TuplesKt.to("toStationId", SqlTypesKt.getTEXT()), TuplesKt.to("weekdayId", SqlTypesKt.getTEXT()),
                TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    private final void createFareTypeTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getFareTypeTable(), true,
                new Pair[]{TuplesKt.to("_id", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY())), TuplesKt.to("description", SqlTypesKt.getTEXT()),
                TuplesKt.to("name", SqlTypesKt.getTEXT()), TuplesKt.to("orderType", SqlTypesKt.getTEXT()),
                TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    /**
     * This table declares no _id column and no primary key, so SQLite gives its rows only the
     * implicit rowid.
     */
    private final void createFareResultTable(SQLiteDatabase db) {
        DatabaseKt.createTable(db, DatabaseSchema.getFareCalculatorResultsTable(), true,
                new Pair[]{TuplesKt.to("additionalFareTotal", SqlTypesKt.getTEXT()), TuplesKt.to("busFareEach", SqlTypesKt.getTEXT()),
                TuplesKt.to("fareCalcNotes", SqlTypesKt.getTEXT()), TuplesKt.to("fareTotal", SqlTypesKt.getTEXT()),
                TuplesKt.to("fullMessageText", SqlTypesKt.getTEXT()), TuplesKt.to("greenFareDiscountRate", SqlTypesKt.getTEXT()),
                TuplesKt.to("greenFareLabel", SqlTypesKt.getTEXT()), TuplesKt.to("greenFareTotal", SqlTypesKt.getTEXT()),
                TuplesKt.to("offPeakDiscountRate", SqlTypesKt.getTEXT()), TuplesKt.to("offPeakFareTotal", SqlTypesKt.getTEXT()),
                TuplesKt.to("orangeFareLabel", SqlTypesKt.getTEXT()), TuplesKt.to("parkingFareEach", SqlTypesKt.getTEXT()),
                TuplesKt.to("redFareLabel", SqlTypesKt.getTEXT()), TuplesKt.to("mapId", SqlTypesKt.getTEXT())});
    }

    public static void createScheduleTableFor(DatabaseHelper databaseHelper, SQLiteDatabase db) {
        databaseHelper.createScheduleTable(db);
    }

    public static void createFareResultTableFor(DatabaseHelper databaseHelper, SQLiteDatabase db) {
        databaseHelper.createFareResultTable(db);
    }

    /**
     * Runs inside use, which opens the managed database and passes it to the block. Each drop
     * passes true for ifExists, so a missing table does not fail. The drops run before the
     * creates, so the recreated tables start empty and with the columns defined above.
     */
    public final void createAllTables() {
        use(new Function1() {
            @Override
            public Object invoke(Object o) {
                // Passes the untyped invoke argument to the typed method and returns Unit, as the
                // Function1 contract requires.
                recreateCacheTables((SQLiteDatabase) o);
                return Unit.INSTANCE;
            }

            public final void recreateCacheTables(SQLiteDatabase receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                DatabaseKt.dropTable(receiver, DatabaseSchema.getTimetableWithTransferTable(), true);
                DatabaseKt.dropTable(receiver, DatabaseSchema.getTimetableTable(), true);
                DatabaseKt.dropTable(receiver, DatabaseSchema.getFareCalculatorResultsTable(), true);
                // These three tables are created in the same order as in onCreate.
                DatabaseHelper.createTransferTableFor(DatabaseHelper.this, receiver);
                DatabaseHelper.createScheduleTableFor(DatabaseHelper.this, receiver);
                DatabaseHelper.createFareResultTableFor(DatabaseHelper.this, receiver);
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        createTransferTable(db);
        createScheduleTable(db);
        createStationTable(db);
        createStationMappingTable(db);
        createBusStationTable(db);
        createScheduleCacheTable(db);
        createFareTypeTable(db);
        createFareResultTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final DatabaseHelper currentInstance() {
            return DatabaseHelper.getInstance();
        }

        private final void assignInstance(DatabaseHelper databaseHelper) {
            DatabaseHelper.setInstance(databaseHelper);
        }

        /**
         * Synchronized on the Companion object, so concurrent first calls build only one helper.
         * The application context is stored rather than ctx, so the long-lived helper does not
         * keep a reference to an activity.
         */
        public final synchronized DatabaseHelper getInstance(Context ctx) {
            Intrinsics.checkParameterIsNotNull(ctx, "ctx");
            if (currentInstance() == null) {
                Context applicationContext = ctx.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ctx.applicationContext");
                assignInstance(new DatabaseHelper(applicationContext));
            }
            DatabaseHelper db = currentInstance();
            // Throws NullPointerException if the field is still null at this point.
            if (db == null) {
                Intrinsics.throwNpe();
            }
            return db;
        }
    }
}
