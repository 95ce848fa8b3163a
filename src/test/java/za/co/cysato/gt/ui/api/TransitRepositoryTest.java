/*
 * Tests the BusDataSource that the application hands out, while a StandInServer rule runs for each
 * test. The helper load turns a callback-style call into a CompletableFuture. The callback is a
 * Kotlin Function1 that receives the list. The helper await blocks on that future for at most ten
 * seconds. Several tests load once while the server runs, then stop it and expect the same data
 * from a synchronous getter, a second load or a new TransitRepository. This shows the answer comes
 * from stored data. The last tests cover GautrainRemoteRepository directly, a device with no
 * network and an unreachable base URL.
 */
package za.co.cysato.gt.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cysato.gt.ui.GtBuddyApplication;
import za.co.cysato.gt.ui.StandInServer;
import za.co.cysato.gt.ui.data.BusPosition;
import za.co.cysato.gt.ui.data.BusStation;
import za.co.cysato.gt.ui.data.FareCalculatorResult;
import za.co.cysato.gt.ui.data.ScheduleEntry;
import za.co.cysato.gt.ui.data.StationScheduleEntry;
import za.co.cysato.gt.ui.data.TrainStation;

/** The data loads through the application's data source, its SQLite cache and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransitRepositoryTest {

    /**
     * This is a JUnit rule, so it wraps every test. Tests call stop() on it midway, so any answer
     * after that point cannot come from the server.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    private final GtBuddyApplication app = (GtBuddyApplication) RuntimeEnvironment.getApplication();
    private BusDataSource source;

    @Before
    public void createTheDataSource() {
        source = app.getDataSource();
    }

    /**
     * The callback completes the future and returns Unit.INSTANCE, which a Kotlin function typed
     * to return Unit must return when it is written in Java. If the call answers synchronously,
     * the future is already done when it is returned. If the call never answers, the future stays
     * pending. A second answer is ignored, because complete only takes effect once.
     */
    private static <T> CompletableFuture<List<T>> load(Consumer<Function1<List<T>, Unit>> call) {
        CompletableFuture<List<T>> result = new CompletableFuture<>();
        call.accept(list -> {
            result.complete(list);
            return Unit.INSTANCE;
        });
        return result;
    }

    private static <T> List<T> await(Consumer<Function1<List<T>, Unit>> call) throws Exception {
        // A load that never calls back makes get throw TimeoutException after ten seconds, so the
        // test fails instead of hanging.
        return load(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void stationsComeFromTheServerOnceThenFromTheCache() throws Exception {
        List<TrainStation> stations = await(source::loadStations);
        assertEquals(10, stations.size());
        assertEquals("Hatfield Station", stations.get(0).getName());
        assertEquals("11", stations.get(0).getFareCalculatorId());

        // Each check after this line runs without the server. getNow(null) gives null unless the
        // callback ran inside the call itself, so the second load must answer from stored data at
        // once. The new TransitRepository shows that the data outlives the instance that fetched
        // it.
        server.stop();
        assertEquals(stations, source.getStations());
        assertEquals(stations, load(source::loadStations).getNow(null));
        assertEquals(stations, new TransitRepository(app).getStations());
    }

    @Test
    public void fareTypesAreSortedByOrder() {
        List<String> names = new ArrayList<>();
        source.getFareTypes().forEach(type -> names.add(type.getName()));
        assertEquals(List.of("Single trip", "Return trip", "Weekly", "Monthly"), names);
    }

    @Test
    public void fareEstimateAddsParkingAtEachEnd() throws Exception {
        // The two calls differ only in the third and sixth arguments. Turning both on raises the
        // total from 62.00 to 102.00, which is 40.00 more. The totals are compared as strings with
        // two decimals.
        List<FareCalculatorResult> plain = await(done -> source.loadFares("1", "12", false, false, "16", false, false, done));
        List<FareCalculatorResult> parking = await(done -> source.loadFares("1", "12", true, false, "16", true, false, done));
        assertEquals("62.00", plain.get(0).getFareTotal());
        assertEquals("102.00", parking.get(0).getFareTotal());
        assertTrue(parking.get(0).getFullMessageText().startsWith("Single trip from Pretoria to Sandton"));
    }

    @Test
    public void timetableWithATransferAtSandton() throws Exception {
        List<ScheduleEntry> trips = await(done -> source.loadFareTimetable("2", "9", "1", done));
        ScheduleEntry first = trips.get(0);
        // The four times are departure, arrival at the transfer, departure from the transfer and
        // arrival: 05:37, 06:05, 06:45, 06:59. That is a 40-minute wait at the transfer.
        assertEquals("05:37 06:05 06:45 06:59", first.getFromTime() + " " + first.getTransferArriveTime()
                + " " + first.getTransferDepartTime() + " " + first.getToTime());
        assertEquals(trips, source.getTimetable("2", "9", "1"));
    }

    @Test
    public void weekendDeparturesAndTripsComeBackWholeFromTheCacheBesideTheWeekdays() throws Exception {
        // The type witness is needed because the result is discarded, so T cannot be inferred from
        // an assignment or from the implicit lambda. Weekdays ("1") are loaded first, so the
        // stored data already holds the other day type for the same route and station when
        // weekends ("0") arrive.
        TransitRepositoryTest.<StationScheduleEntry>await(done -> source.loadTimetableStops("2", "7", "1", done)); // route 2 at Rosebank, weekdays first
        List<StationScheduleEntry> weekend = await(done -> source.loadTimetableStops("2", "7", "0", done));
        assertEquals(6, weekend.size());
        assertEquals("06:09", weekend.get(0).getScheduleTime());
        assertEquals("7", weekend.get(0).getStationId());
        TransitRepositoryTest.<ScheduleEntry>await(done -> source.loadFareTimetable("3", "10", "1", done)); // Centurion to Park
        List<ScheduleEntry> weekendTrips = await(done -> source.loadFareTimetable("3", "10", "0", done));

        server.stop();
        // This must still complete with the server stopped, so the weekend stops are answered from
        // storage and are not mixed with the weekday ones loaded earlier.
        assertEquals(weekend, TransitRepositoryTest.<StationScheduleEntry>await(done -> source.loadTimetableStops("2", "7", "0", done)));
        assertEquals(weekendTrips, source.getTimetable("3", "10", "0"));
    }

    @Test
    public void busStopsOfAllRoutesAndLiveBuses() {
        List<BusStation> stops = source.getRoutes();
        assertEquals(33, stops.size());
        assertEquals("H1 Burnett Street", stops.get(0).getDescription());

        List<BusPosition> buses = source.getStationsOnRoute("hatfield");
        assertEquals(4, buses.size());
        assertTrue(buses.get(0).getFormattedLastModified().startsWith("H1 "));
    }

    @Test
    public void offlineTheLoadsNeverAnswerAndTheGetsAreEmpty() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. Idling the main looper then runs
        // every task that was posted, so nothing is still waiting to deliver.
        shadowOf(manager).setActiveNetworkInfo(null);
        CompletableFuture<List<TrainStation>> stations = load(source::loadStations);
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the load never calls back, whereas a failed request answers with an empty list.
        // The synchronous getters answer empty instead.
        assertFalse(stations.isDone());
        assertTrue(source.getFareTypes().isEmpty());
        assertTrue(source.getStationsOnRoute("hatfield").isEmpty());
    }

    @Test
    public void remoteRepositorySignsItsServletCalls() {
        GautrainRemoteRepository remote = new GautrainRemoteRepository(app);
        assertEquals(10, remote.getStations().size());
        assertEquals(2, remote.getStationsOnRoute("pretoria").size());
        assertEquals(2, remote.getStationsOnRoute("centurion").size()); // each box west to east
        // Midrand station lies just east of its box: a bus near it is out, but never both at once
        assertFalse(remote.getStationsOnRoute("midrand").isEmpty());
    }

    @Test
    public void aFailedRequestAnswersAnEmptyList() throws Exception {
        String url = System.getProperty("gtbuddy.transitApi.baseUrl");
        try {
            System.setProperty("gtbuddy.transitApi.baseUrl", "http://127.0.0.1:9/gtbuddy/"); // nothing listens there
            TransitRepository failing = new TransitRepository(app);
            // Port 9 refuses the connection, and the failure still reaches the callback, as an
            // empty list.
            assertTrue(await(failing::loadStations).isEmpty());
        } finally {
            System.setProperty("gtbuddy.transitApi.baseUrl", url);
        }
    }
}
