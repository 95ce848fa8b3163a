package za.co.cysato.gt.ui.data;

import a.d.b.j;
import a.f_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.a.a.a.b_2;
import org.a.a.a.c_2;
import org.a.a.a.n;

/**
 * Helper and wrapper class for the SQLite database
 */
public final class DatabaseHelper extends c_2 {

    private static DatabaseHelper instance;

    public static final Companion companion = new Companion(null);

    public DatabaseHelper(Context context) {
        // Schema version 100 is passed to the base helper; onUpgrade does nothing, so raising this
        // number changes no tables.
        super(context, DatabaseSchema.getDatabaseName(), null, 100);
        j.b(context, "context");
    }

    private final void createTransferTable(SQLiteDatabase db) {
        // The boolean argument is true in every table builder, and each table except the fare
        // results one starts with an _id column.
        b_2.a(db, DatabaseSchema.getTimetableWithTransferTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("fromCars", n.a()),
                a.c_2.a("fromTime", n.a()), a.c_2.a("toCars", n.a()),
                a.c_2.a("toTime", n.a()), a.c_2.a("transferArriveTime", n.a()),
                a.c_2.a("transferDepartTime", n.a()), a.c_2.a("mapId", n.a())});
    }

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
        b_2.a(db, DatabaseSchema.getTimetableTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("cars", n.a()),
                a.c_2.a("id", n.a()), a.c_2.a("routeId", n.a()),
                a.c_2.a("scheduleTime", n.a()), a.c_2.a("sequence", n.a()),
                a.c_2.a("stationId", n.a()), a.c_2.a("weekday", n.a()),
                a.c_2.a("mapId", n.a())});
    }

    /**
     * This builds the station table, not a calculator-only table, whatever the method name says.
     */
    private final void createCalculatorStationTable(SQLiteDatabase db) {
        b_2.a(db, DatabaseSchema.getStationTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("address", n.a()),
                a.c_2.a("fareCalculatorId", n.a()), a.c_2.a("id", n.a()),
                a.c_2.a("latitude", n.a()), a.c_2.a("longitude", n.a()),
                a.c_2.a("name", n.a()), a.c_2.a("shortName", n.a()),
                a.c_2.a("mapId", n.a())});
    }

    private final void createRouteStationTable(SQLiteDatabase db) {
        b_2.a(db, DatabaseSchema.getStationMappingTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("description", n.a()),
                a.c_2.a("id", n.a()), a.c_2.a("name", n.a()),
                a.c_2.a("stationOrder", n.a()), a.c_2.a("mapId", n.a())});
    }

    private final void createBusStationTable(SQLiteDatabase db) {
        b_2.a(db, DatabaseSchema.getBusStationTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("busRoute", n.a()),
                a.c_2.a("ct", n.a()), a.c_2.a("latitude", n.a()),
                a.c_2.a("longitude", n.a()), a.c_2.a("description", n.a()),
                a.c_2.a("se", n.a()), a.c_2.a("mapId", n.a())});
    }

    /**
     * This builds the schedule cache table under the fare route name.
     */
    private final void createFareRouteTable(SQLiteDatabase db) {
        b_2.a(db, DatabaseSchema.getScheduleCacheTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("fromName", n.a()),
                a.c_2.a("toName", n.a()), a.c_2.a("fromStationId", n.a()),
                a.c_2.a("toStationId", n.a()), a.c_2.a("weekdayId", n.a()),
                a.c_2.a("mapId", n.a())});
    }

    /**
     * This builds the fare type table under the weekday name.
     */
    private final void createWeekdayTable(SQLiteDatabase db) {
        b_2.a(db, DatabaseSchema.getFareTypeTable(), true,
                new a.b_2[]{a.c_2.a("_id", n.a().a(n.b())), a.c_2.a("description", n.a()),
                a.c_2.a("name", n.a()), a.c_2.a("orderType", n.a()),
                a.c_2.a("mapId", n.a())});
    }

    private final void createFareResultTable(SQLiteDatabase db) {
        // The fare results table has no _id column, only mapId as a shared column.
        b_2.a(db, DatabaseSchema.getFareCalculatorResultsTable(), true,
                new a.b_2[]{a.c_2.a("additionalFareTotal", n.a()), a.c_2.a("busFareEach", n.a()),
                a.c_2.a("fareCalcNotes", n.a()), a.c_2.a("fareTotal", n.a()),
                a.c_2.a("fullMessageText", n.a()), a.c_2.a("greenFareDiscountRate", n.a()),
                a.c_2.a("greenFareLabel", n.a()), a.c_2.a("greenFareTotal", n.a()),
                a.c_2.a("offPeakDiscountRate", n.a()), a.c_2.a("offPeakFareTotal", n.a()),
                a.c_2.a("orangeFareLabel", n.a()), a.c_2.a("parkingFareEach", n.a()),
                a.c_2.a("redFareLabel", n.a()), a.c_2.a("mapId", n.a())});
    }

    public static void createScheduleTableFor(DatabaseHelper databaseHelper, SQLiteDatabase db) {
        databaseHelper.createScheduleTable(db);
    }

    public static void createFareResultTableFor(DatabaseHelper databaseHelper, SQLiteDatabase db) {
        databaseHelper.createFareResultTable(db);
    }

    /**
     * Drops and rebuilds only the transfer, timetable and fare results tables, inside one call on
     * the database; the other five tables and their rows stay.
     */
    public final void createAllTables() {
        a(new a.d.a.b_2() {
            @Override
            public Object a(Object o) {
                a((SQLiteDatabase) o);
                return f_2.a;
            }

            public final void a(SQLiteDatabase receiver) {
                j.b(receiver, "$receiver");
                // Each table is dropped before it is created again, so these three tables start
                // empty.
                b_2.a(receiver, DatabaseSchema.getTimetableWithTransferTable(), null, new a.b_2[0], 2, null);
                b_2.a(receiver, DatabaseSchema.getTimetableTable(), null, new a.b_2[0], 2, null);
                b_2.a(receiver, DatabaseSchema.getFareCalculatorResultsTable(), null, new a.b_2[0], 2, null);
                DatabaseHelper.createTransferTableFor(DatabaseHelper.this, receiver);
                DatabaseHelper.createScheduleTableFor(DatabaseHelper.this, receiver);
                DatabaseHelper.createFareResultTableFor(DatabaseHelper.this, receiver);
            }
        });
    }

    /**
     * Builds all eight tables when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        j.b(db, "db");
        createTransferTable(db);
        createScheduleTable(db);
        createCalculatorStationTable(db);
        createRouteStationTable(db);
        createBusStationTable(db);
        createFareRouteTable(db);
        createWeekdayTable(db);
        createFareResultTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        j.b(db, "db");
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(a.d.b.g marker) {
            this();
        }

        private final DatabaseHelper currentInstance() {
            return DatabaseHelper.getInstance();
        }

        private final void assignInstance(DatabaseHelper databaseHelper) {
            DatabaseHelper.setInstance(databaseHelper);
        }

        /**
         * Synchronized so threads calling together share one helper; it is built once from the
         * application context so it holds no Activity.
         */
        public final synchronized DatabaseHelper getInstance(Context ctx) {
            j.b(ctx, "ctx");
            if (currentInstance() == null) {
                Context applicationContext = ctx.getApplicationContext();
                j.a(applicationContext, "ctx.applicationContext");
                assignInstance(new DatabaseHelper(applicationContext));
            }
            DatabaseHelper db = currentInstance();
            // This branch is not taken after the assignment above, so the method never returns
            // null.
            if (db == null) {
                j.a();
            }
            return db;
        }
    }
}
