/*
 * Describes the data source the UI works against; DataSourceFactory picks the implementation.
 * Methods named load hand their list to a Kotlin Function1 callback instead of returning it, while
 * the get methods return lists directly. The timetable, route and fare methods take station and
 * route ids as strings.
 */
package za.co.cysato.gt.ui.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import za.co.cysato.gt.ui.data.BusPosition;
import za.co.cysato.gt.ui.data.BusStation;
import za.co.cysato.gt.ui.data.FareCalculatorResult;
import za.co.cysato.gt.ui.data.FareType;
import za.co.cysato.gt.ui.data.ScheduleEntry;
import za.co.cysato.gt.ui.data.StationScheduleEntry;
import za.co.cysato.gt.ui.data.TrainStation;

public interface BusDataSource {

    /**
     * The callback accepts any supertype of the list, so a lambda typed on a wider list type also
     * fits.
     */
    void loadStations(Function1<? super List<TrainStation>, Unit> onResult);

    List<TrainStation> getStations();

    /**
     * The route and station ids pick the timetable; weekday is passed through as a string.
     */
    void loadTimetableStops(String routeId, String stationId, String weekday, Function1<? super List<StationScheduleEntry>, Unit> onResult);

    List<FareType> getFareTypes();

    List<BusPosition> getStationsOnRoute(String routeId);

    void loadFareTimetable(String fromStationId, String toStationId, String weekday, Function1<? super List<ScheduleEntry>, Unit> onResult);

    List<ScheduleEntry> getTimetable(String fromStationId, String toStationId, String weekday);

    List<BusStation> getRoutes();

    /**
     * The arguments follow the same order as calculateFare in BusApiService.
     */
    void loadFares(String fareTypeId, String from, boolean fromUseParking, boolean fromUseBus, String to, boolean toUseParking, boolean toUseBus, Function1<? super List<FareCalculatorResult>, Unit> onResult);

    void loadTransferTimetables(String routeId, String stationId, String weekday, Function1<? super List<StationScheduleEntry>, Unit> onResult);
}
