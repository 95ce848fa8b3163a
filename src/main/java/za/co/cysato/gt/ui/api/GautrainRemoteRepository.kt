/*
 * Supplies stations, bus stops and positions, timetables and fare results from a signed remote
 * REST API, with a local MapDataStore cache in front of most lookups. Each request is signed by
 * buildSignedPath over the query, servlet, app key and a seconds timestamp. fetchResponse
 * (blocking) or fetchAsync (background, callback) then puts those parts into a relative URL for
 * the Retrofit RawApiService. Lookups first ask the cache under a key built from their parameters,
 * and only an empty cached list triggers a fetch. The converted result is stored with cacheList
 * and then returned or handed to the listener, often sorted by one of the nested comparators. The
 * get methods return lists directly, while the load methods report through a completion listener.
 */
package za.co.cysato.gt.ui.api

import android.content.Context
import android.util.Base64
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import java.util.concurrent.TimeUnit
import za.co.cysato.gt.ui.data.BusPosition
import za.co.cysato.gt.ui.data.BusStation
import za.co.cysato.gt.ui.data.DataFile
import za.co.cysato.gt.ui.data.FareCalculatorResult
import za.co.cysato.gt.ui.data.FareType
import za.co.cysato.gt.ui.data.MapDataStore
import za.co.cysato.gt.ui.data.Response
import za.co.cysato.gt.ui.data.ScheduleEntry
import za.co.cysato.gt.ui.data.StationScheduleEntry
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.util.ListCacheKt.cacheList
import za.co.cysato.gt.ui.util.ListCacheKt.toScheduleEntries
import za.co.cysato.gt.ui.util.ListCacheKt.toFareTypes
import za.co.cysato.gt.ui.util.ListCacheKt.toStationScheduleEntries
import za.co.cysato.gt.ui.util.ListCacheKt.toFareCalculatorResults
import za.co.cysato.gt.ui.util.ListCacheKt.toTrainStations
import za.co.cysato.gt.ui.util.ListCacheKt.toBusStations
import za.co.cysato.gt.ui.util.ListCacheKt.toBusPositions
import za.co.cysato.gt.ui.util.isNetworkAvailable
import za.co.cysato.gt.ui.util.BackgroundExecutorKt.runInBackground
import za.co.cysato.gt.ui.util.ResultMapperKt.toResponse

/**
 * The context is kept for the cache, the network check in fetchAsync and response mapping in
 * toResponse. Each instance builds its own HTTP client, Retrofit service and cache when
 * constructed.
 */
class GautrainRemoteRepository(private val context: Context) : BusDataSource {

    /**
     * Sent as a URL path segment and also included in the signed string, so both places always
     * carry the same value.
     */
    private val appKey = "YOUR_APP_KEY"
    /**
     * Assigned once in init. No method here reassigns it or cache below.
     */
    private var service: RawApiService
    private var cache: MapDataStore

    init {
        // Connect and read each time out after 10 seconds, which bounds how long a blocking
        // fetchResponse call waits in each phase.
        val client = OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        // The gtbuddy.remoteApi.baseUrl system property overrides the default base. Retrofit
        // requires a base ending in '/', and the relative URLs built below are resolved against
        // it.
        service = Retrofit.Builder()
            .baseUrl(System.getProperty("gtbuddy.remoteApi.baseUrl", "https://saas.afrigis.co.za/rest/2/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RawApiService::class.java)

        // This one store serves every cache read and is passed to cacheList for every write.
        cache = MapDataStore(context)
    }

    // HMAC-SHA1 of the data, Base64 encoded with '=' blanked and '/', '+' made URL-safe
    private fun sign(data: String, privateKey: String): String {
        // Kotlin's toByteArray encodes as UTF-8 by default, for both the key here and the data
        // below.
        val secretKey = SecretKeySpec(privateKey.toByteArray(), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(secretKey)
        // HMAC-SHA1 yields a 20-byte digest whatever the input length.
        val digest = mac.doFinal(data.toByteArray())
        // Base64.DEFAULT turns 20 bytes into 28 characters ending in one '=' and appends a
        // newline. Making '=' a space lets trim drop both, leaving 27 characters that can sit in a
        // URL path.
        return String(Base64.encode(digest, Base64.DEFAULT))
            .replace("=", " ")
            .replace("/", "_")
            .replace("+", "-")
            .trim()
    }

    private fun buildFareQuery(
        fareTypeId: String, fromId: String, fromUseParking: Boolean,
        fromUseBus: Boolean, toId: String, toUseParking: Boolean, toUseBus: Boolean
    ): String {
        // Blank ids are left out, but the four flags are always sent. For example, fareTypeId "1",
        // blank fromId, toId "5" and all flags false give
        // cmd=calculateFare&fareTypeId=1&fromUseParking=false&fromUseBus=false&toId=5&toUseParking=false&toUseBus=false.
        // Values are inserted without URL encoding.
        var qry = "cmd=calculateFare"
        if (!fareTypeId.isBlank()) qry += "&fareTypeId=$fareTypeId"
        if (!fromId.isBlank()) qry += "&fromId=$fromId"
        qry += "&fromUseParking=$fromUseParking"
        qry += "&fromUseBus=$fromUseBus"
        if (!toId.isBlank()) qry += "&toId=$toId"
        qry += "&toUseParking=$toUseParking"
        qry += "&toUseBus=$toUseBus"
        return qry
    }

    private fun boundingBoxFor(area: String): String {
        // Matching is exact and case-sensitive. Any name not listed yields an empty query, which
        // is then signed and sent as is.
        return when (area) {
            "pretoria" -> "east=28.22566&west=28.18142&north=-25.73785&south=-25.77496"
            "centurion" -> "east=28.211414&west=28.1269&north=-25.843056&south=-25.894283"
            "rosebank" -> "east=28.074572&west=28.030117&north=-26.116939&south=-26.167272"
            "park" -> "east=28.0615&west=28.0285&north=-26.1724&south=-26.2121"
            "hatfield" -> "east=28.288089&west=28.193447&north=-25.727757&south=-25.796955"
            "rhodesfield" -> "east=28.25253&west=28.21652&north=-26.07309&south=-26.15390"
            "midrand" -> "east=28.128875&west=28.069075&north=-25.938797&south=-26.052983"
            "sandton" -> "east=28.082456&west=28.003814&north=-26.020647&south=-26.116972"
            else -> ""
        }
    }

    private fun buildSignedPath(servlet: String, query: String, timeStamp: String): String {
        // The signed text is query, servlet, app key and timestamp joined by '/', so reordering
        // these parts or changing the query after signing changes the signature.
        return sign("$query/$servlet/$appKey/$timeStamp", "YOUR_PRIVATE_KEY")
    }

    private fun fetchResponse(servlet: String, qry: String): Response {
        // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000. It is computed once
        // so the signature and the URL carry the same value.
        val timeStamp = System.currentTimeMillis() / 1000
        val signedPath = buildSignedPath(servlet, qry, timeStamp.toString())
        // Relative URL of the form servlet/appKey/signature/timestamp/?query, where the query is
        // exactly the text that was signed.
        val url = "$servlet/$appKey/$signedPath/$timeStamp/?$qry"
        // Blocks the calling thread until the call finishes. toResponse maps the Retrofit call to
        // a Response using the context.
        return toResponse(service.getFromUrl(url), context)
    }

    // The request only runs, in the background, when a network is available
    private fun fetchAsync(servlet: String, qry: String, completion: (Response) -> Unit) {
        val timeStamp = System.currentTimeMillis() / 1000
        val signedPath = buildSignedPath(servlet, qry, timeStamp.toString())
        val url = "$servlet/$appKey/$signedPath/$timeStamp/?$qry"
        // The call object is created even without a network, but it is executed only inside
        // runInBackground.
        val call = service.getFromUrl(url)
        if (context.isNetworkAvailable())
            // Unlike fetchResponse, the raw body is wrapped in Response directly, without
            // toResponse. When the network check fails, completion is not invoked at all.
            runInBackground { completion(Response(call.execute().body())) }
    }

    override fun getFareTypes(): List<FareType> {
        // For whole-list data, the file name doubles as the cache key.
        val fileName = DataFile.FARE_TYPES.fileName
        val cacheKey = DataFile.FARE_TYPES.fileName
        val data: MutableList<FareType> = mutableListOf()
        // data is filled inside the cache callback, so the returned list holds whatever that
        // callback has added by the time getFareTypes returns.
        cache.getFareTypes { response ->
            if (response.isNotEmpty()) {
                data.addAll(response)
            } else {
                // On a miss, this blocking fetch makes the caller wait up to the client timeouts.
                val res = fetchResponse("gautrain.mobileServer.fareCalculatorServlet",
                    "cmd=getFareTypes"
                )
                val fareTypes = toFareTypes(res)
                val values = cacheList(fareTypes, fileName, cacheKey, cache)
                // Only freshly fetched fare types are sorted by order; cached ones are added in
                // stored order.
                data.addAll(values.sortedWith(FareTypeComparator()))
            }
        }
        return data
    }

    override fun getStations(): List<TrainStation> {
        val fileName = DataFile.ALL_STATIONS.fileName
        val cacheKey = DataFile.ALL_STATIONS.fileName
        // Uses the synchronous getStations overload, whereas loadStations uses the callback form.
        var stations = cache.getStations(cacheKey)
        if (stations.isEmpty())
            // An empty cache leads to a blocking fetch, whose converted list is stored and
            // returned.
            stations = cacheList(
                toTrainStations(
                    fetchResponse(
                        "gautrain.mobileServer.timetableServlet",
                        "cmd=getAllStations"
                    )
                ), fileName, cacheKey, cache
            )
        return stations
    }

    override fun getStationsOnRoute(location: String): List<BusPosition> {
        // Nothing is cached here, so every call queries the server for buses inside the area's
        // box.
        val qry = boundingBoxFor(location)
        val res = fetchResponse(
            "gautrain.mobileServer.getBusesByBoundingBoxServlet",
            qry
        )
        return toBusPositions(res)
    }

    override fun getTimetable(fromStationId: String, toStationId: String, weekday: String)
            : List<ScheduleEntry> {
        val qry = "cmd=getTimetableWithTransfers&from_stationid=$fromStationId" +
                "&to_stationid=$toStationId&weekday=$weekday"
        val fileName = DataFile.SCHEDULE.fileName
        // Key such as timetablewithtransfers:A:B:W. loadFareTimetable builds the same key and
        // file, so either method can serve entries the other cached.
        val cacheKey = "timetablewithtransfers:$fromStationId:$toStationId:$weekday"
        val data: MutableList<ScheduleEntry> = mutableListOf()
        cache.getScheduleEntries(cacheKey) { response ->
            if (response.isNotEmpty()) {
                // Cached and fetched entries both end up ordered by fromTime; the two comparators
                // apply the same rule.
                data.addAll(response.sortedWith(ScheduleComparator()))
            } else {
                val res = fetchResponse("gautrain.mobileServer.timetableServlet", qry)
                val entries = toScheduleEntries(res)
                val values = cacheList(entries, fileName, cacheKey, cache)
                data.addAll(values.sortedWith(ScheduleFallbackComparator()))
            }
        }
        return data
    }

    override fun loadStations(completionListener: (List<TrainStation>) -> Unit) {
        val fileName = DataFile.ALL_STATIONS.fileName
        val cacheKey = DataFile.ALL_STATIONS.fileName
        // Cached stations go straight to the listener. Otherwise the fetch runs through fetchAsync
        // and the listener is called from its background block.
        cache.getStations(cacheKey) { stationsList ->
            if (stationsList.isNotEmpty()) {
                completionListener(stationsList)
            } else {
                fetchAsync("gautrain.mobileServer.timetableServlet", "cmd=getAllStations") { res ->
                    completionListener(cacheList(toTrainStations(res), fileName, cacheKey, cache))
                }
            }
        }
    }

    override fun loadTimetableStops(routeId: String, stationId: String, weekday: String,
                                    completionListener: (List<StationScheduleEntry>) -> Unit) {
        val qry = "cmd=getTimetable&routeid=$routeId&stationid=$stationId&weekday=$weekday"
        val fileName = DataFile.TIMETABLE.fileName
        // Same key and file as loadTransferTimetables, so the two methods share cached stops.
        val cacheKey = "timetable:$routeId:$stationId:$weekday"
        cache.getTimetables(cacheKey) { response ->
            if (response.isNotEmpty()) {
                completionListener(response.sortedWith(TimetableCacheComparator()))
            } else {
                fetchAsync("gautrain.mobileServer.timetableServlet", qry) { res ->
                    val stops = toStationScheduleEntries(res)
                    val values = cacheList(stops, fileName, cacheKey, cache)
                    // Fetched stops are stored unsorted by cacheList and sorted only for the
                    // listener.
                    completionListener(values.sortedWith(TimetableResponseComparator()))
                }
            }
        }
    }

    override fun loadFares(fareTypeId: String, fromId: String,
                           fromUseParking: Boolean, fromUseBus: Boolean, toId: String,
                           toUseParking: Boolean, toUseBus: Boolean,
                           completionListener: (List<FareCalculatorResult>) -> Unit) {
        val qry = buildFareQuery(
            fareTypeId, fromId, fromUseParking,
            fromUseBus, toId, toUseParking, toUseBus
        )
        val fileName = DataFile.FARE_CALCULATOR_RESULTS.fileName
        // Every parameter feeds the key, so each flag combination caches its own result. For
        // example, ids 1, 2, 5 with flags false, true, false, false give
        // fare:1:2:5:false:true:5:false:false.
        val cacheKey =
            "fare:$fareTypeId:$fromId:$toId:$fromUseBus:$fromUseParking:$toId:$toUseBus:$toUseParking"
        // Synchronous cache read, so a hit calls the listener on the caller's thread before
        // loadFares returns.
        val cached = cache.getFareCalculatorResults(cacheKey)
        if (cached.isNotEmpty()) completionListener(cached)
        else fetchAsync("gautrain.mobileServer.fareCalculatorServlet", qry) { res ->
            val results = toFareCalculatorResults(res)
            completionListener(cacheList(results, fileName, cacheKey, cache))
        }
    }

    override fun getRoutes(): List<BusStation> {
        val fileName = DataFile.BUS_ROUTES.fileName
        val cacheKey = DataFile.BUS_ROUTES.fileName
        val data: MutableList<BusStation> = mutableListOf()
        // As in getFareTypes, the returned list holds what the callback has added by return time,
        // and a miss fetches with a blocking call.
        cache.getBusRoutes(cacheKey) { response ->
            if (response.isNotEmpty()) {
                data.addAll(response)
            } else {
                data.addAll(cacheList(toBusStations(
                    fetchResponse(
                        "gautrain.mobileServer.busStationServlet",
                        "cmd=getAllBusStations"
                    )
                ), fileName, cacheKey, cache))
            }
        }
        return data
    }

    override fun loadTransferTimetables(routeId: String, stationId: String, weekday: String,
                                        completionListener: (List<StationScheduleEntry>) -> Unit) {
        val qry = "cmd=getTimetable&routeid=$routeId&stationid=$stationId&weekday=$weekday"
        val fileName = DataFile.TIMETABLE.fileName
        val cacheKey = "timetable:$routeId:$stationId:$weekday"
        cache.getTimetables(cacheKey) { response ->
            if (response.isNotEmpty()) {
                completionListener(response.sortedWith(TimetableComparator()))
            } else {
                // Unlike loadTimetableStops, a miss here uses the blocking fetchResponse and calls
                // the listener from within the cache callback.
                completionListener(cacheList(
                    toStationScheduleEntries(
                        fetchResponse("gautrain.mobileServer.timetableServlet", qry)
                    ), fileName, cacheKey, cache
                ).sortedWith(TimetableFallbackComparator()))
            }
        }
    }

    override fun loadFareTimetable(fromStationId: String, toStationId: String, weekday: String,
                                   completionListener: (List<ScheduleEntry>) -> Unit) {
        val qry = "cmd=getTimetableWithTransfers&from_stationid=$fromStationId" +
                "&to_stationid=$toStationId&weekday=$weekday"
        val fileName = DataFile.SCHEDULE.fileName
        val cacheKey = "timetablewithtransfers:$fromStationId:$toStationId:$weekday"
        // Mirrors getTimetable but reports through the listener, fetching in the background on a
        // miss.
        cache.getScheduleEntries(cacheKey) { response ->
            if (response.isNotEmpty()) {
                completionListener(response.sortedWith(ScheduleCacheComparator()))
            } else {
                fetchAsync("gautrain.mobileServer.timetableServlet", qry) { res ->
                    val entries = toScheduleEntries(res)
                    val values = cacheList(entries, fileName, cacheKey, cache)
                    completionListener(values.sortedWith(ScheduleResponseComparator()))
                }
            }
        }
    }

    /**
     * Ascending by order. compareValues places null before any non-null value if the field can be
     * null.
     */
    class FareTypeComparator : Comparator<FareType> {
        override fun compare(o1: FareType, o2: FareType): Int {
            return compareValues(o1.order, o2.order)
        }
    }

    /**
     * Ascending by fromTime, with nulls first. Used for cached entries in getTimetable.
     */
    class ScheduleComparator : Comparator<ScheduleEntry> {
        override fun compare(o1: ScheduleEntry, o2: ScheduleEntry): Int {
            return compareValues(o1.fromTime, o2.fromTime)
        }
    }

    /**
     * Same ordering, used for freshly fetched getTimetable entries.
     */
    class ScheduleFallbackComparator : Comparator<ScheduleEntry> {
        override fun compare(o1: ScheduleEntry, o2: ScheduleEntry): Int {
            return compareValues(o1.fromTime, o2.fromTime)
        }
    }

    /**
     * Same ordering, used for fetched entries in loadFareTimetable.
     */
    class ScheduleResponseComparator : Comparator<ScheduleEntry> {
        override fun compare(o1: ScheduleEntry, o2: ScheduleEntry): Int {
            return compareValues(o1.fromTime, o2.fromTime)
        }
    }

    /**
     * Same ordering, used for cached entries in loadFareTimetable.
     */
    class ScheduleCacheComparator : Comparator<ScheduleEntry> {
        override fun compare(o1: ScheduleEntry, o2: ScheduleEntry): Int {
            return compareValues(o1.fromTime, o2.fromTime)
        }
    }

    /**
     * Ascending by scheduleTime, with nulls first. Used for cached stops in
     * loadTransferTimetables.
     */
    class TimetableComparator : Comparator<StationScheduleEntry> {
        override fun compare(o1: StationScheduleEntry, o2: StationScheduleEntry): Int {
            return compareValues(o1.scheduleTime, o2.scheduleTime)
        }
    }

    /**
     * Same ordering, used for stops fetched by loadTransferTimetables.
     */
    class TimetableFallbackComparator : Comparator<StationScheduleEntry> {
        override fun compare(o1: StationScheduleEntry, o2: StationScheduleEntry): Int {
            return compareValues(o1.scheduleTime, o2.scheduleTime)
        }
    }

    /**
     * Same ordering, used for stops fetched by loadTimetableStops.
     */
    class TimetableResponseComparator : Comparator<StationScheduleEntry> {
        override fun compare(o1: StationScheduleEntry, o2: StationScheduleEntry): Int {
            return compareValues(o1.scheduleTime, o2.scheduleTime)
        }
    }

    /**
     * Same ordering, used for cached stops in loadTimetableStops.
     */
    class TimetableCacheComparator : Comparator<StationScheduleEntry> {
        override fun compare(o1: StationScheduleEntry, o2: StationScheduleEntry): Int {
            return compareValues(o1.scheduleTime, o2.scheduleTime)
        }
    }

}
