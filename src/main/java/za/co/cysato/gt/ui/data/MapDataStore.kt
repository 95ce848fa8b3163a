/*
 * Caches map data in SQLite through the helper that DatabaseSchema supplies. saveCache sends a
 * list to one of the private insert extensions chosen by its file name, and the get methods read
 * rows back through private MapRowParser objects that turn each column map into a model object.
 * Every insert stores the mapId it was given, and every read except getFareTypes and
 * getAllSearches filters on that mapId. The listener variants call their listener on the calling
 * thread before they return, with the full list, which can be empty.
 */
package za.co.cysato.gt.ui.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

/**
 * Reads and writes the cached map data tables, keyed by a mapId string. Every query and insert
 * runs inside databaseHelper.use.
 */
class MapDataStore(context: Context) {
    /**
     * Fetched once per store; each method then opens its own use block on it, and these blocks
     * nest when one method calls another.
     */
    private val databaseHelper = DatabaseSchema.getDatabase(context)

    /**
     * Returns every row of the schedule cache table, with no mapId filter, through SearchQuery and
     * SearchRowsMapper.
     */
    fun getAllSearches() =
        databaseHelper.use {
            SearchQuery.querySearches(this)
        }

    /**
     * Returns only the station rows whose mapId matches, mapped by StationRowsMapper. No match
     * gives an empty list.
     */
    fun getStations(id: String) =
        databaseHelper.use {
            select(DatabaseSchema.getStationTable()).whereSimple("(mapId = ?)", id)
                .exec { parseList(StationRowsMapper) }
        }

    /**
     * Unlike the other readers, this select has no where clause, so fare types saved under every
     * mapId come back together.
     */
    fun getFareTypes(completionListener: (List<FareType>) -> Unit) {
        databaseHelper.use {
            val faretypes = select(DatabaseSchema.getFareTypeTable()).exec {
                parseList(FareTypeRowsMapper)
            }

            completionListener(faretypes)
        }
    }

    /**
     * Delegates to the synchronous overload, so the listener has already run when this returns.
     */
    fun getAllSearches(completionListener: (List<SearchCache>) -> Unit) {
        completionListener(getAllSearches())
    }

    /**
     * Reads the timetable rows saved under the given mapId by insertTimetables and passes them to
     * the listener inside the same use block.
     */
    fun getTimetables(
        id: String,
        completionListener: (List<StationScheduleEntry>) -> Unit,
    ) {
        databaseHelper.use {
            val queryResult = select(DatabaseSchema.getTimetableTable()).whereSimple(
                "(mapId = ?)",
                id,
            ).exec {
                parseList(TimetableRowsMapper)
            }

            completionListener(queryResult)
        }
    }

    /**
     * Listener form of getStations(id), run synchronously with its result.
     */
    fun getStations(id: String, completionListener: (List<TrainStation>) -> Unit) {
        completionListener(getStations(id))
    }

    fun getBusRoutes(id: String, completionListener: (List<BusStation>) -> Unit) {
        databaseHelper.use {
            val queryResult = select(DatabaseSchema.getBusStationTable()).whereSimple(
                "(mapId = ?)",
                id,
            ).exec {
                parseList(BusRouteRowsMapper)
            }

            completionListener(queryResult)
        }
    }

    /**
     * Reads the table written by insertSchedules. ScheduleRowsMapper drops the stored _id and
     * mapId, so the entries no longer show which list they came from.
     */
    fun getScheduleEntries(id: String, completionListener: (List<ScheduleEntry>) -> Unit) {
        databaseHelper.use {
            val queryResult = select(DatabaseSchema.getTimetableWithTransferTable()).whereSimple(
                "(mapId = ?)",
                id,
            ).exec {
                parseList(ScheduleRowsMapper)
            }

            completionListener(queryResult)
        }
    }

    /**
     * Returns the fare results saved under mapId. FareResultRowsMapper throws if any of its
     * columns is null in a matching row.
     */
    fun getFareCalculatorResults(mapId: String) =
        databaseHelper.use {
            select(DatabaseSchema.getFareCalculatorResultsTable()).whereSimple(
                "(mapId = ?)",
                mapId,
            ).exec {
                parseList(FareResultRowsMapper)
            }
        }

    /**
     * Calls createAllTables on the helper directly, outside any use block.
     */
    fun clear() {
        databaseHelper.createAllTables()
    }

    fun saveSearch(
        fromStation: String,
        toStation: String,
        fromStationId: String,
        toStationId: String,
        weekday: String,
    ) {
        // Inside this block, delete and insert act on the database receiver of use, while
        // getAllSearches resolves to this store's own method, which opens a nested use.
        databaseHelper.use {
            // The listener runs synchronously inside this use block, so the delete and
            // insert below happen before this call returns.
            getAllSearches() { searches ->
                // Drops the oldest cached search once the limit is reached
                if (searches.size >= maxEntriesPerMap) {
                    // With the limit of 4, a fifth save finds 4 rows, deletes every row that
                    // shares the first row's mapId and then inserts, so one row per mapId leaves
                    // the table at 4 again.
                    val staleSearch = searches[0]
                    delete(
                        DatabaseSchema.getScheduleCacheTable(),
                        "(mapId = ?)",
                        arrayOf(staleSearch.mapId),
                    )
                }

                // For example, stations "A" and "B" with ids "1" and "2" on weekday "Mon" give _id
                // "A:B-1:2-Mon" and mapId "1:2:Mon". The mapId leaves out the names, so two saves
                // with the same ids and weekday share one mapId.
                val entryId = "$fromStation:$toStation-$fromStationId:$toStationId-$weekday"

                insert(
                    DatabaseSchema.getScheduleCacheTable(),
                    "_id" to entryId,
                    "mapId" to "$fromStationId:$toStationId:$weekday",
                    "fromName" to fromStation,
                    "toName" to toStation,
                    "fromStationId" to fromStationId,
                    "toStationId" to toStationId,
                    "weekdayId" to weekday,
                )
            }
        }
    }

    /**
     * Removes only rows of the schedule cache table. Rows stored under the same mapId in the other
     * tables stay.
     */
    fun deleteMapEntries(mapId: String) =
        databaseHelper.use {
            delete(DatabaseSchema.getScheduleCacheTable(), "(mapId = ?)", arrayOf(mapId))
        }

    /**
     * Generic so any downloaded list can be passed in. T is erased, so each branch uses
     * filterIsInstance to keep just the elements of the model type that the file name expects and
     * silently drops the rest.
     */
    fun <T> saveCache(
        cacheType: String,
        mapId: String,
        items: List<T>?,
    ) {
        databaseHelper.use {
            // A null list, or a cacheType that matches none of the DataFile names, falls through
            // without writing anything.
            when {
                items == null -> {
                }

                cacheType == DataFile.SCHEDULE.fileName ->
                    items.filterIsInstance<ScheduleEntry>().insertSchedules(mapId)

                cacheType == DataFile.TIMETABLE.fileName ->
                    items.filterIsInstance<StationScheduleEntry>().insertTimetables(mapId)

                cacheType == DataFile.ALL_STATIONS.fileName ->
                    items.filterIsInstance<TrainStation>().insertStations(mapId)

                cacheType == DataFile.STATION_MAPPINGS.fileName ->
                    items.filterIsInstance<StationMapping>().insertMapStations(mapId)

                cacheType == DataFile.BUS_ROUTES.fileName ->
                    items.filterIsInstance<BusStation>().insertBusRoutes(mapId)

                cacheType == DataFile.FARE_TYPES.fileName ->
                    items.filterIsInstance<FareType>().insertFareTypes(mapId)

                cacheType == DataFile.FARE_CALCULATOR_RESULTS.fileName ->
                    items.filterIsInstance<FareCalculatorResult>().insertFareResults(mapId)
            }
        }
    }

    /**
     * Each insert* extension opens its own use block, nested inside the one saveCache already
     * holds, and writes one row per element.
     */
    private fun List<ScheduleEntry>.insertSchedules(mapId: String) {
        databaseHelper.use {
            forEach {
                // The mapId keeps the weekday and weekend lists apart. fromCars is not part of the
                // id, so two entries of one list that differ only in fromCars get the same _id.
                val itemId =
                    "$mapId:${it.toCars}:${it.fromTime}:${it.toTime}"
                insert(
                    DatabaseSchema.getTimetableWithTransferTable(),
                    "_id" to itemId,
                    "fromCars" to it.fromCars,
                    "fromTime" to it.fromTime,
                    "toCars" to it.toCars,
                    "toTime" to it.toTime,
                    "transferArriveTime" to it.transferArriveTime,
                    "transferDepartTime" to it.transferDepartTime,
                    "mapId" to mapId
                )
            }
        }
    }

    private fun List<StationScheduleEntry>.insertTimetables(mapId: String) {
        databaseHelper.use {
            forEach {
                // For example, mapId "m", route "R1", station "S2" and time "08:00" give
                // "m:R1:S2:08:00". Because the mapId is part of the id, the same stop time can be
                // cached under several mapIds.
                val itemId =
                    "$mapId:${it.routeId}:${it.stationId}:${it.scheduleTime}"
                insert(
                    DatabaseSchema.getTimetableTable(),
                    "_id" to itemId,
                    "cars" to it.cars,
                    "id" to it.id,
                    "routeId" to it.routeId,
                    "scheduleTime" to it.scheduleTime,
                    "sequence" to it.sequence,
                    "stationId" to it.stationId,
                    "weekday" to it.weekday,
                    "mapId" to mapId,
                )
            }
        }
    }

    private fun List<TrainStation>.insertStations(mapId: String) {
        databaseHelper.use {
            forEach {
                // This id leaves out mapId, so one station saved under two mapIds yields the same
                // _id for both rows.
                val itemId = "${it.id}:${it.shortName}"
                insert(
                    DatabaseSchema.getStationTable(),
                    "_id" to itemId,
                    "address" to it.address,
                    "fareCalculatorId" to it.fareCalculatorId,
                    "id" to it.id,
                    "latitude" to it.latitude,
                    "longitude" to it.longitude,
                    "name" to it.name,
                    "shortName" to it.shortName,
                    "mapId" to mapId,
                )
            }
        }
    }

    private fun List<StationMapping>.insertMapStations(mapId: String) {
        databaseHelper.use {
            forEach {
                // Like insertStations, the id is built from the item alone, without the mapId. The
                // order field is stored under the column name stationOrder.
                val itemId = "${it.id}:${it.name}"
                insert(
                    DatabaseSchema.getStationMappingTable(),
                    "_id" to itemId,
                    "description" to it.description,
                    "id" to it.id,
                    "name" to it.name,
                    "stationOrder" to it.order,
                    "mapId" to mapId,
                )
            }
        }
    }

    private fun List<BusStation>.insertBusRoutes(mapId: String) {
        databaseHelper.use {
            forEach {
                // The id is just the coordinates, so two stops at the same position get one _id.
                // currentTime is written to the column "ct", which BusRouteRowsMapper reads back.
                val itemId = "${it.latitude}:${it.longitude}"
                insert(
                    DatabaseSchema.getBusStationTable(),
                    "_id" to itemId,
                    "busRoute" to it.busRoute,
                    "ct" to it.currentTime,
                    "latitude" to it.latitude,
                    "longitude" to it.longitude,
                    "description" to it.description,
                    "se" to it.se,
                    "mapId" to mapId,
                )
            }
        }
    }

    private fun List<FareType>.insertFareTypes(mapId: String) {
        databaseHelper.use {
            forEach {
                // The fare type's own id becomes _id, and FareTypeRowsMapper restores it from
                // "_id"; order is kept in the column orderType.
                val itemId = it.id
                insert(
                    DatabaseSchema.getFareTypeTable(),
                    "_id" to itemId,
                    "description" to it.description,
                    "name" to it.name,
                    "orderType" to it.order,
                    "mapId" to mapId,
                )
            }
        }
    }

    private fun List<FareCalculatorResult>.insertFareResults(mapId: String) {
        databaseHelper.use {
            forEach {
                // No _id is given here, so the only key written for a result is its mapId column.
                insert(
                    DatabaseSchema.getFareCalculatorResultsTable(),
                    "additionalFareTotal" to it.additionalFareTotal,
                    "busFareEach" to it.busFareEach,
                    "fareCalcNotes" to it.fareCalcNotes,
                    "fareTotal" to it.fareTotal,
                    "fullMessageText" to it.fullMessageText,
                    "greenFareDiscountRate" to it.greenFareDiscountRate,
                    "greenFareLabel" to it.greenFareLabel,
                    "greenFareTotal" to it.greenFareTotal,
                    "offPeakDiscountRate" to it.offPeakDiscountRate,
                    "offPeakFareTotal" to it.offPeakFareTotal,
                    "orangeFareLabel" to it.orangeFareLabel,
                    "parkingFareEach" to it.parkingFareEach,
                    "redFareLabel" to it.redFareLabel,
                    "mapId" to mapId,
                )
            }
        }
    }

    /**
     * The number of cached searches at which saveSearch starts removing an existing mapId
     * before inserting.
     */
    private val maxEntriesPerMap = 4

    private object FareTypeRowsMapper : MapRowParser<FareType> {
        /**
         * Reads the id from "_id" because insertFareTypes stores it there. Every column is a
         * nullable cast, so missing values become null.
         */
        override fun parseRow(columns: Map<String, Any?>): FareType =
            FareType(
                columns["description"] as String?,
                columns["_id"] as String?,
                columns["name"] as String?,
                columns["orderType"] as String?,
            )
    }

    private object StationRowsMapper : MapRowParser<TrainStation> {
        /**
         * Reads "id" rather than "_id", since the stored _id is the composite id:shortName and not
         * the station id.
         */
        override fun parseRow(columns: Map<String, Any?>): TrainStation =
            TrainStation(
                columns["address"] as String?,
                columns["fareCalculatorId"] as String?,
                columns["id"] as String?,
                columns["latitude"] as String?,
                columns["longitude"] as String?,
                columns["name"] as String?,
                columns["shortName"] as String?,
            )
    }

    private object ScheduleRowsMapper : MapRowParser<ScheduleEntry> {
        override fun parseRow(columns: Map<String, Any?>): ScheduleEntry =
            ScheduleEntry(
                columns["fromCars"] as String?,
                columns["fromTime"] as String?,
                columns["toCars"] as String?,
                columns["toTime"] as String?,
                columns["transferArriveTime"] as String?,
                columns["transferDepartTime"] as String?,
            )
    }

    private object TimetableRowsMapper : MapRowParser<StationScheduleEntry> {
        override fun parseRow(columns: Map<String, Any?>): StationScheduleEntry =
            StationScheduleEntry(
                columns["cars"] as String?,
                columns["id"] as String?,
                columns["routeId"] as String?,
                columns["scheduleTime"] as String?,
                columns["sequence"] as String?,
                columns["stationId"] as String?,
                columns["weekday"] as String?,
            )
    }

    private object SearchQuery {
        /**
         * Takes the database explicitly so it can run on the receiver of a use block that
         * getAllSearches opens.
         */
        fun querySearches(db: SQLiteDatabase): List<SearchCache> {
            return db.select(DatabaseSchema.getScheduleCacheTable()).exec {
                parseList(SearchRowsMapper)
            }
        }
    }

    private object SearchRowsMapper : MapRowParser<SearchCache> {
        /**
         * These casts are non-null, so a row with any null column makes parsing throw and fails
         * the whole read. saveSearch writes all six columns from non-null parameters.
         */
        override fun parseRow(columns: Map<String, Any?>): SearchCache =
            SearchCache(
                columns["mapId"] as String,
                columns["fromName"] as String,
                columns["toName"] as String,
                columns["fromStationId"] as String,
                columns["toStationId"] as String,
                columns["weekdayId"] as String,
            )
    }

    private object FareResultRowsMapper : MapRowParser<FareCalculatorResult> {
        override fun parseRow(columns: Map<String, Any?>): FareCalculatorResult =
            FareCalculatorResult(
                columns["additionalFareTotal"] as String,
                columns["busFareEach"] as String,
                columns["fareCalcNotes"] as String,
                columns["fareTotal"] as String,
                columns["fullMessageText"] as String,
                columns["greenFareDiscountRate"] as String,
                columns["greenFareLabel"] as String,
                columns["greenFareTotal"] as String,
                columns["offPeakDiscountRate"] as String,
                columns["offPeakFareTotal"] as String,
                columns["orangeFareLabel"] as String,
                columns["parkingFareEach"] as String,
                columns["redFareLabel"] as String,
            )
    }

    private object BusRouteRowsMapper : MapRowParser<BusStation> {
        /**
         * The constructor argument order must match BusStation's parameters, with "ct" in second
         * place as the currentTime that insertBusRoutes saved.
         */
        override fun parseRow(columns: Map<String, Any?>): BusStation =
            BusStation(
                columns["busRoute"] as String?,
                columns["ct"] as String?,
                columns["latitude"] as String?,
                columns["longitude"] as String?,
                columns["description"] as String?,
                columns["se"] as String?,
            )
    }
}
