/*
 * Turns decoded response trees of nested maps and lists into lists of the app's data classes. Each
 * public parse method checks that the root is a map holding a "Result" map and takes a named list
 * from it. It passes each element to a private add helper, which reads fixed keys, converts every
 * value with toString and appends one record. A null root, a missing or non-map "Result" or a
 * non-map element is skipped, giving an empty or shorter list, but a missing list key makes the
 * List cast throw. Stripping ".0" turns a whole number held as a double, such as 12.0, into "12";
 * an absent key becomes the text "null".
 */
package za.co.cysato.gt.ui.data.parser

import za.co.cysato.gt.ui.data.BusPosition
import za.co.cysato.gt.ui.data.BusStation
import za.co.cysato.gt.ui.data.FareCalculatorResult
import za.co.cysato.gt.ui.data.FareType
import za.co.cysato.gt.ui.data.ScheduleEntry
import za.co.cysato.gt.ui.data.StationScheduleEntry
import za.co.cysato.gt.ui.data.TrainStation

class ResponseParser {

    /**
     * Only the two car counts are stripped of ".0"; the four time fields keep their text,
     * including "null" for an absent key.
     */
    private fun addSchedule(data: Any?, schedules: ArrayList<ScheduleEntry>?) {

        when (data) {
            is Map<*, *> -> {
                val fromCars = data["fromCars"].toString().replace(".0", "")
                val fromTime = data["fromTime"].toString()
                val toCars = data["toCars"].toString().replace(".0", "")
                val toTime = data["toTime"].toString()
                val transferArriveTime = data["transferArriveTime"].toString()
                val transferDepartTime = data["transferDepartTime"].toString()

                schedules?.add(ScheduleEntry(fromCars, fromTime, toCars, toTime, transferArriveTime, transferDepartTime))
            }
        }
    }

    private fun addStopTime(data: Any?, stopTimes: ArrayList<StationScheduleEntry>?) {

        when (data) {
            is Map<*, *> -> {
                val cars = data["cars"].toString().replace(".0", "")
                val id = data["id"].toString().replace(".0", "")
                val route = data["route_id"].toString().replace(".0", "")
                val departureTime = data["schedule_time"].toString()
                // Sequence and weekday are not stripped, so a sequence held as 3.0 stays "3.0"
                // while id and route become "3".
                val sequence = data["sequence"].toString()
                val stationId = data["station_id"].toString().replace(".0", "")
                val weekDay = data["weekday"].toString()

                stopTimes?.add(StationScheduleEntry(cars, id, route, departureTime, sequence, stationId, weekDay))
            }
        }
    }

    /**
     * Only the two id fields are stripped of ".0"; latitude and longitude keep their text as
     * received.
     */
    private fun addStation(data: Any?, stations: ArrayList<TrainStation>?) {

        when (data) {
            is Map<*, *> -> {
                val address = data["address"].toString()
                val fareCalculatorId = data["fare_calculator_id"].toString().replace(".0", "")
                val id = data["id"].toString().replace(".0", "")
                val latitude = data["latitude"].toString()
                val longitude = data["longitude"].toString()
                val name = data["name"].toString()
                val shortName = data["short_name"].toString()

                stations?.add(TrainStation(address, fareCalculatorId, id, latitude, longitude, name, shortName))
            }
        }
    }

    /**
     * The keys here are capitalised, unlike in the other helpers, and Order is not stripped.
     */
    private fun addFareType(data: Any?, fareTypes: ArrayList<FareType>?) {
        when (data) {
            is Map<*, *> -> {
                val description = data["Description"].toString()
                val id = data["Id"].toString().replace(".0", "")
                val name = data["Name"].toString()
                val order = data["Order"].toString()

                fareTypes?.add(FareType(description, id, name, order))
            }
        }
    }

    /**
     * Reads one stop from the short keys of a route's "bs" element; only ct is stripped, while the
     * coordinates and se keep their text.
     */
    private fun addRoute(data: Any?, routes: ArrayList<BusStation>?) {
        when (data) {
            is Map<*, *> -> {

                val busRoute = data["br"].toString()
                val currentTime = data["ct"].toString().replace(".0", "")
                val latitude = data["la"].toString()
                val longitude = data["lo"].toString()
                // The "na" value is stored as the description field without the ".0" trimming
                // applied to ct.
                val description = data["na"].toString()
                val sequence = data["se"].toString()

                routes?.add(BusStation(busRoute, currentTime, latitude, longitude, description, sequence))
            }
        }
    }

    /**
     * Only currentSegment is stripped; both last-modified values are kept as received.
     */
    private fun addBusPosition(data: Any?, busses: ArrayList<BusPosition>?) {
        when (data) {
            is Map<*, *> -> {
                val busId = data["busId"].toString()
                val currentSegment = data["currentSegment"].toString().replace(".0", "")
                val formattedLastModified= data["formattedLastModified"].toString()
                val heading = data["heading"].toString()
                val lastModified = data["lastModified"].toString()
                val latitude = data["latitude"].toString()
                val longitude = data["longitude"].toString()
                val remainonsegment = data["remainonsegment"].toString()
                val routecode = data["routecode"].toString()

                busses?.add(BusPosition(busId, currentSegment, formattedLastModified, heading, lastModified, latitude, longitude, remainonsegment, routecode))
            }
        }
    }

    /**
     * Expects a root of the form {"Result": {"entries": [...]}}, and returns an empty list when
     * the root or "Result" is null or not a map.
     */
    fun parseSchedules(data: Any?): List<ScheduleEntry> {
        val schedules: ArrayList<ScheduleEntry> = ArrayList()

        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                when (val dataSet = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {
                        // An absent "entries" key makes this cast throw instead of giving an empty
                        // list.
                        val entries = dataSet["entries"] as List<*>
                        entries.forEach {
                            addSchedule(it, schedules)
                        }
                    }
                }
            }
        }

        return schedules
    }

    /**
     * Reads the same "stations" key as parseStations but maps each element to a stop-time record.
     */
    fun parseStopTimes(data: Any?): List<StationScheduleEntry> {
        val schedules: ArrayList<StationScheduleEntry> = ArrayList()

        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                when (val dataSet = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {
                        // An absent "stations" key makes this cast throw.
                        val entries = dataSet["stations"] as List<*>
                        entries.forEach {
                            addStopTime(it, schedules)
                        }
                    }
                }
            }
        }

        return schedules
    }

    fun parseStations(data: Any?): List<TrainStation> {
        val stations: ArrayList<TrainStation> = ArrayList()

        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                when (val dataSet = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {
                        // An absent "stations" key makes this cast throw.
                        val entries = dataSet["stations"] as List<*>
                        entries.forEach {
                            addStation(it, stations)
                        }
                    }
                }
            }
        }

        return stations
    }

    fun parseFareTypes(data: Any?): List<FareType> {
        val fareTypes: ArrayList<FareType> = ArrayList()

        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                when (val dataSet = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {
                        // The list key "FareTypes" is capitalised, matching the keys addFareType
                        // reads.
                        val entries = dataSet["FareTypes"] as List<*>
                        entries.forEach {
                            addFareType(it, fareTypes)
                        }
                    }
                }
            }
        }

        return fareTypes
    }

    /**
     * Stops from every route end up in one flat list, in route order, and each stop shows its
     * route only through its own "br" value.
     */
    fun parseRoutes(data: Any?): List<BusStation> {
        val routes: ArrayList<BusStation> = ArrayList()

        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                when (val dataSet = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {
                        val entries = dataSet["routes"] as List<*>
                        // collect the "bs" stop lists of every route into one list
                        val stopLists = entries.filter { it is Map<*, *> }.map { (it as Map<*, *>)["bs"] }.filter { it is List<*> }.map{ (it as List<*>)}
                        val flattenStops = stopLists.flatten()
                        flattenStops.forEach {
                            addRoute(it, routes)
                        }
                    }
                }
            }
        }

        return routes
    }

    fun parseBusPositions(data: Any?): List<BusPosition> {
        val busses: ArrayList<BusPosition> = ArrayList()


        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                // An absent "busPositions" key makes the cast in the loop below throw.
                when (val dataSet = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {

                        (dataSet["busPositions"] as (List<*>)).forEach {
                            addBusPosition(it, busses)
                        }
                    }
                }
            }
        }

        return busses
    }

    /**
     * Here "Result" itself is the single record, so the list holds at most one entry and is empty
     * when "Result" is null or not a map.
     */
    fun parseFareInfo(data: Any?): List<FareCalculatorResult> {
        val info: ArrayList<FareCalculatorResult> = ArrayList()

        when (data) {
            null -> {
            }
            is Map<*, *> -> {
                when (val result = data["Result"]) {
                    null -> {
                    }
                    is Map<*, *> -> {

                        // Nothing is stripped of ".0" here, so a total held as 12.0 stays "12.0",
                        // and an absent key becomes "null".
                        val additionalFareTotal = result["AdditionalFareTotal"].toString()
                        val busFareEach = result["BusFareEach"].toString()
                        val fareCalcNotes = result["FareCalcNotes"].toString()
                        val fareTotal = result["FareTotal"].toString()
                        val fullMessageText = result["FullMessageText"].toString()
                        val greenFareDiscountRate = result["GreenFareDiscountRate"].toString()
                        val greenFareLabel = result["GreenFareLabel"].toString()
                        val greenFareTotal = result["GreenFareTotal"].toString()
                        val offPeakDiscountRate = result["OffPeakDiscountRate"].toString()
                        val offPeakFareTotal = result["OffPeakFareTotal"].toString()
                        val orangeFareLabel = result["OrangeFareLabel"].toString()
                        val parkingFareEach = result["ParkingFareEach"].toString()
                        val redFareLabel = result["RedFareLabel"].toString()

                        info.add(FareCalculatorResult(additionalFareTotal,
                                busFareEach, fareCalcNotes, fareTotal, fullMessageText,
                                greenFareDiscountRate, greenFareLabel, greenFareTotal, offPeakDiscountRate,
                                offPeakFareTotal, orangeFareLabel, parkingFareEach, redFareLabel))

                    }
                }
            }
        }

        return info
    }
}
