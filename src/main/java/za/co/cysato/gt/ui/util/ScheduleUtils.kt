/*
 * Helpers for schedule and station lists. Two of them count how many HH:mm times, placed on a
 * fresh Calendar, have already passed, which gives the list index of the next trip or departure;
 * findNextDeparture returns that entry itself. The others pick the station or stop closest to a
 * location, look a station up by id, and keep the bus stops whose description begins with the
 * prefix that stationCodes gives for a station's short name.
 */
package za.co.cysato.gt.ui.util

import android.location.Location
import za.co.cysato.gt.ui.data.BusStation
import za.co.cysato.gt.ui.data.ScheduleEntry
import za.co.cysato.gt.ui.data.StationScheduleEntry
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.util.CalendarKt.setTimeOfDay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Walks the times in list order and stops at the first one still in the future, so it relies on
 * ascending times. The result is that entry's index, the list size when all have passed, or 0 for
 * an empty list.
 */
fun List<ScheduleEntry>.countUpcomingTrips(): Int {
    var currentPosition = 0
    val currentTime = Calendar.getInstance()
    val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    // A null fromTime is read as 00:00; a time not in HH:mm form makes parse throw ParseException.
    for (trip in map { setTimeOfDay(Calendar.getInstance(), dateFormat.parse(it.fromTime ?: "00:00")) }) {
        // "Not before" means at or after, so a trip at the very same instant counts as already
        // passed.
        if (!currentTime.before(trip)) {
            currentPosition++
        } else {
            break
        }
    }
    return currentPosition
}

/**
 * Same counting as countUpcomingTrips, applied to scheduleTime.
 */
fun List<StationScheduleEntry>.countUpcomingDepartures(): Int {
    var currentPosition = 0
    val currentTime = Calendar.getInstance()
    val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    for (departure in map { setTimeOfDay(Calendar.getInstance(), dateFormat.parse(it.scheduleTime ?: "00:00")) }) {
        if (!currentTime.before(departure)) {
            currentPosition++
        } else {
            break
        }
    }
    return currentPosition
}

/**
 * Returns null for a null location or an empty list; -1 marks that no distance has been recorded
 * yet.
 */
fun List<TrainStation>.findNearestStation(currentLocation: Location?): TrainStation? {
    var smallestDistance = -1f
    var nearestStation: TrainStation? = null
    if (currentLocation != null) {
        for (station in this) {
            if (station is TrainStation) {
                // A null latitude or longitude makes this throw rather than skip the station.
                val stationLatitude = station.latitude.toDouble()
                val stationLongitude = station.longitude.toDouble()
                val stationResults = FloatArray(3)
                // Location.distanceBetween writes the distance in metres to index 0.
                Location.distanceBetween(stationLatitude, stationLongitude, currentLocation.latitude, currentLocation.longitude, stationResults)
                // The strict comparison keeps the earlier station when two are equally far.
                if (stationResults[0] < smallestDistance || smallestDistance == -1f) {
                    smallestDistance = stationResults[0]
                    nearestStation = station
                }
            }
        }
    }
    return nearestStation
}

/**
 * Same nearest search as findNearestStation, for bus stops.
 */
fun List<BusStation>.findNearestStop(currentLocation: Location?): BusStation? {
    var smallestDistance = -1f
    var nearestStation: BusStation? = null
    if (currentLocation != null) {
        for (station in this) {
            if (station is BusStation) {
                val stationLatitude = station.latitude.toDouble()
                val stationLongitude = station.longitude.toDouble()
                val stationResults = FloatArray(3)
                Location.distanceBetween(stationLatitude, stationLongitude, currentLocation.latitude, currentLocation.longitude, stationResults)
                if (stationResults[0] < smallestDistance || smallestDistance == -1f) {
                    smallestDistance = stationResults[0]
                    nearestStation = station
                }
            }
        }
    }
    return nearestStation
}

/**
 * Returns the first entry in list order whose time is later than now, or null if there is none;
 * the loop visits every entry but keeps only the first match.
 */
fun findNextDeparture(departures: List<StationScheduleEntry>, simpleDateFormat: SimpleDateFormat): StationScheduleEntry? {
    var futureDeparture: StationScheduleEntry? = null
    val currentTime = Calendar.getInstance().time
    for (departure in departures) {
        val departureTime = setTimeOfDay(Calendar.getInstance(), simpleDateFormat.parse(departure.scheduleTime
                ?: "00:00")).time
        if (currentTime.before(departureTime) && futureDeparture == null) {
            futureDeparture = departure
        }
    }
    return futureDeparture
}

/**
 * Returns null when no station's id equals stationId.
 */
fun List<TrainStation>.findStationById(stationId: String?): TrainStation? {
    var foundStation: TrainStation? = null
    for (station in this) {
        // On duplicates the last match wins.
        if (station is TrainStation && station.id == stationId) {
            foundStation = station
        }
    }
    return foundStation
}

/**
 * A null station yields an empty list, and stops with a null description never match. A short name
 * missing from stationCodes gives an empty prefix, which every non-null description starts with.
 * For Sandton the prefix is S, matched regardless of case.
 */
fun List<BusStation>.filterStopsByStation(foundStation: TrainStation?): MutableList<BusStation> {
    val filteredStops = mutableListOf<BusStation>()
    if (foundStation != null) {
        val shortName = stationCodes[foundStation.shortName] ?: ""
        for (stop in this) {
            if (stop.description?.startsWith(shortName, ignoreCase = true) == true) {
                filteredStops.add(stop)
            }
        }
    }
    return filteredStops
}

// Maps a train station's short name to the prefix its bus stop descriptions start with
val stationCodes = mapOf(
        "Hatfield" to "H",
        "Pretoria" to "P",
        "Centurion" to "C",
        "Midrand" to "M",
        "Marlboro" to "LPS",
        "Sandton" to "S",
        "Rosebank" to "RB",
        "Rhodesfield" to "RF",
        "O.R. Tambo" to "-",
        "Park" to "J"
)
