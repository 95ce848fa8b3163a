/*
 * Names the seven data files the app works with; each constant carries its file name, which
 * getFileName returns.
 */
package za.co.cysato.gt.ui.data;

import kotlin.jvm.internal.Intrinsics;

public enum  DataFile {

    /**
     * SCHEDULE and TIMETABLE point to different files; SCHEDULE's name is the transfers file.
     */
    ALL_STATIONS("all.stations.data")
    , STATION_MAPPINGS("station.mappings.data")
    , TIMETABLE("timetable.data")
    , SCHEDULE("timetable.transfers.data")
    , BUS_ROUTES("bus.routes.data")
    , FARE_TYPES("fare.types.data")
    , FARE_CALCULATOR_RESULTS("fare.calculator.results.data");

    private final String dataFileName;

    DataFile(String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.dataFileName = type;
    }

    /**
     * get the string value of the enum
     * @return the data file name
     */
    public final String getFileName() {
        return this.dataFileName;
    }

}
