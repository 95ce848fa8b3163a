// Stand-in for the app's transit back ends, which cannot be reached: the POST "?cmd=..." API of
// api/TransitRepository (BusApiService), the old live-bus POST of manager/CommunicationHandler (cmd
// and "for" as form fields) and the signed GET servlet URLs of api/GautrainRemoteRepository
// (<servlet>/<appKey>/<signature>/<unixSeconds>/?<query>, HMAC-SHA1 checked with the key that
// transit-data.json lists for the app key). A loopback HTTP server that computes every answer
// from the one data file /standin/transit-data.json, in the JSON shapes ResponseParser and
// MovingBusEntity read. Errors answer {"Error": "..."} with a 4xx status (no "Result", so the
// parsers give an empty list).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TransitApiServer {

    private static final String SERVLET = "gautrain.mobileServer.";
    // The commands each servlet answers; the bounding-box servlet takes no cmd.
    private static final Map<String, List<String>> SERVLET_COMMANDS = Map.of(
            SERVLET + "timetableServlet", List.of("getAllStations", "getTimetable", "getTimetableWithTransfers"),
            SERVLET + "fareCalculatorServlet", List.of("getFareTypes", "calculateFare"),
            SERVLET + "busStationServlet", List.of("getAllBusStations"));

    private final HttpServer server;
    private final JsonObject data;

    private TransitApiServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static TransitApiServer start() throws IOException {
        return start(0);
    }

    public static TransitApiServer start(int port) throws IOException {
        JsonObject data;
        try (Reader in = new InputStreamReader(
                TransitApiServer.class.getResourceAsStream("/standin/transit-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TransitApiServer api = new TransitApiServer(server, data);
        server.createContext("/", api::handle);
        server.start();
        return api;
    }

    /** Base URL for TransitRepository and the old live-bus call. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gtbuddy/";
    }

    /** Base URL for GautrainRemoteRepository (the servlet paths are resolved under it). */
    public String remoteBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/2/";
    }

    public void stop() {
        server.stop(0);
    }

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf(SERVLET);
            if (at >= 0) {
                answer = servlet(exchange, path.substring(at).split("/"), params);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ApiError(405, "POST expected");
            } else {
                answer = command(params.getOrDefault("cmd", ""), params);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = new JsonObject();
            answer.addProperty("Error", e.getMessage());
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // Query and form fields together, names lower-cased (BusApiService sends "routeId", the
    // servlet URLs "routeid").
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    // segments: servlet, appKey, signature, timestamp
    private JsonObject servlet(HttpExchange exchange, String[] segments, Map<String, String> params) {
        if (!"GET".equals(exchange.getRequestMethod())) throw new ApiError(405, "GET expected");
        if (segments.length < 4) throw new ApiError(404, "expected <servlet>/<appKey>/<signature>/<timestamp>/?<query>");
        JsonElement key = data.getAsJsonObject("appKeys").get(segments[1]);
        if (key == null) throw new ApiError(403, "unknown app key");
        String query = exchange.getRequestURI().getRawQuery();
        String signed = (query == null ? "" : query) + "/" + segments[0] + "/" + segments[1] + "/" + segments[3];
        if (!sign(signed, key.getAsString()).equals(segments[2])) throw new ApiError(403, "bad signature");
        if (segments[0].equals(SERVLET + "getBusesByBoundingBoxServlet")) {
            double east = number(params, "east"), west = number(params, "west");
            double north = number(params, "north"), south = number(params, "south");
            JsonArray inBox = new JsonArray();
            for (JsonElement route : data.getAsJsonArray("busRoutes")) {
                for (JsonObject bus : buses(route.getAsJsonObject())) {
                    double lat = bus.get("latitude").getAsDouble(), lon = bus.get("longitude").getAsDouble();
                    if (lon <= east && lon >= west && lat <= north && lat >= south) inBox.add(bus);
                }
            }
            return result("busPositions", inBox);
        }
        String cmd = params.getOrDefault("cmd", "");
        if (!SERVLET_COMMANDS.getOrDefault(segments[0], List.of()).contains(cmd)) {
            throw new ApiError(404, segments[0] + " does not answer cmd " + cmd);
        }
        return command(cmd, params);
    }

    // HMAC-SHA1, Base64 with '=' dropped, '/' -> '_', '+' -> '-'
    private static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                    .replace("=", "").replace('/', '_').replace('+', '-');
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject command(String cmd, Map<String, String> params) {
        switch (cmd) {
            case "getAllStations":
                return result("stations", data.getAsJsonArray("stations"));
            case "getFareTypes":
                return result("FareTypes", data.getAsJsonArray("fareTypes"));
            case "getAllBusStations":
                return busStops();
            case "getTimetable":
                return timetable(need(params, "routeid"), need(params, "stationid"), need(params, "weekday"));
            case "getTimetableWithTransfers":
                return trips(need(params, "from_stationid"), need(params, "to_stationid"), need(params, "weekday"));
            case "calculateFare":
                return fare(params);
            case "getLiveBusData":
                // "for" is the station's short name, lower-cased by both callers; "" (the map of
                // every area) asks for the buses of every area
                String area = params.getOrDefault("for", "");
                JsonElement id = area.isEmpty() ? null : station(area, "short_name").get("id");
                JsonArray positions = new JsonArray();
                for (JsonElement route : data.getAsJsonArray("busRoutes")) {
                    if (id == null || route.getAsJsonObject().get("station").equals(id)) buses(route.getAsJsonObject()).forEach(positions::add);
                }
                return result("busPositions", positions);
            default:
                throw new ApiError(404, "unknown cmd: " + cmd);
        }
    }

    private static JsonObject result(String key, JsonArray list) {
        JsonObject inner = new JsonObject();
        inner.add(key, list);
        JsonObject outer = new JsonObject();
        outer.add("Result", inner);
        return outer;
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new ApiError(400, "missing " + name);
        return value;
    }

    private static double number(Map<String, String> params, String name) {
        try {
            return Double.parseDouble(need(params, name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "not a number: " + name);
        }
    }

    private static JsonObject find(JsonArray list, String field, String value, String what) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) return item.getAsJsonObject();
        }
        throw new ApiError(400, "unknown " + what + ": " + value);
    }

    private JsonObject station(String value, String field) {
        return find(data.getAsJsonArray("stations"), field, value, "station");
    }

    // ---- timetables: a route lists [stationId, minutes after departure]; trains [time, cars]

    private List<JsonObject> routes() {
        List<JsonObject> routes = new ArrayList<>();
        data.getAsJsonArray("routes").forEach(r -> routes.add(r.getAsJsonObject()));
        return routes;
    }

    private static JsonArray trains(JsonObject route, String dayType) {
        JsonArray trains = route.getAsJsonObject("trains").getAsJsonArray(dayType);
        if (trains == null) throw new ApiError(400, "unknown day type: " + dayType);
        return trains;
    }

    private static int stopIndex(JsonObject route, String stationId) {
        JsonArray stops = route.getAsJsonArray("stops");
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getAsJsonArray().get(0).getAsString().equals(stationId)) return i;
        }
        return -1;
    }

    // minutes after midnight at which the train is at the route's stop number stop
    private static int time(JsonObject route, JsonElement train, int stop) {
        String[] hm = train.getAsJsonArray().get(0).getAsString().split(":");
        int offset = route.getAsJsonArray("stops").get(stop).getAsJsonArray().get(1).getAsInt();
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + offset;
    }

    private static String clock(int minutes) {
        return minutes < 0 ? "" : String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    private static int cars(JsonElement train) {
        return train.getAsJsonArray().get(1).getAsInt();
    }

    private JsonObject timetable(String routeId, String stationId, String dayType) {
        JsonObject route = find(data.getAsJsonArray("routes"), "id", routeId, "route");
        station(stationId, "id");
        JsonArray stops = new JsonArray();
        int stop = stopIndex(route, stationId);
        JsonArray trains = trains(route, dayType);
        for (int i = 0; stop >= 0 && i < trains.size(); i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("cars", cars(trains.get(i)));
            entry.addProperty("id", route.get("id").getAsInt() * 100 + i + 1);
            entry.addProperty("route_id", route.get("id").getAsInt());
            entry.addProperty("schedule_time", clock(time(route, trains.get(i), stop)));
            entry.addProperty("sequence", String.valueOf(stop + 1));
            entry.addProperty("station_id", Integer.parseInt(stationId));
            entry.addProperty("weekday", dayType);
            stops.add(entry);
        }
        return result("stations", stops);
    }

    // Direct trains first; only when there are none, trips changing at a transfer station onto
    // the first train that leaves it at least transferMinutes after the arrival.
    private JsonObject trips(String from, String to, String dayType) {
        station(from, "id");
        station(to, "id");
        JsonArray entries = new JsonArray();
        for (JsonObject route : routes()) {
            int a = stopIndex(route, from), b = stopIndex(route, to);
            if (a < 0 || a >= b) continue;
            for (JsonElement train : trains(route, dayType)) {
                entries.add(trip(train, time(route, train, a), train, time(route, train, b), -1, -1));
            }
        }
        int change = data.get("transferMinutes").getAsInt();
        for (JsonElement via : entries.size() > 0 ? new JsonArray() : data.getAsJsonArray("transferStations")) {
            for (JsonObject first : routes()) {
                for (JsonObject second : routes()) {
                    int a = stopIndex(first, from), b = stopIndex(first, via.getAsString());
                    int c = stopIndex(second, via.getAsString()), d = stopIndex(second, to);
                    if (a < 0 || a >= b || c < 0 || c >= d) continue;
                    for (JsonElement train : trains(first, dayType)) {
                        int arrive = time(first, train, b);
                        JsonElement next = null;
                        for (JsonElement other : trains(second, dayType)) {
                            int leave = time(second, other, c);
                            if (leave >= arrive + change && (next == null || leave < time(second, next, c))) next = other;
                        }
                        if (next != null) {
                            entries.add(trip(train, time(first, train, a), next, time(second, next, d), arrive, time(second, next, c)));
                        }
                    }
                }
            }
        }
        return result("entries", entries);
    }

    private static JsonObject trip(JsonElement train, int fromTime, JsonElement toTrain, int toTime, int arrive, int depart) {
        JsonObject entry = new JsonObject();
        entry.addProperty("fromCars", cars(train));
        entry.addProperty("fromTime", clock(fromTime));
        entry.addProperty("toCars", cars(toTrain));
        entry.addProperty("toTime", clock(toTime));
        entry.addProperty("transferArriveTime", clock(arrive));
        entry.addProperty("transferDepartTime", clock(depart));
        return entry;
    }

    // ---- fares: single fare from the distance band (plus the airport surcharge), times the fare
    // type's trips less its discount; bus and parking per trip at each end whose flag is set

    private JsonObject fare(Map<String, String> params) {
        JsonObject type = find(data.getAsJsonArray("fareTypes"), "Id", need(params, "faretypeid"), "fare type");
        JsonObject from = station(need(params, "fromid"), "fare_calculator_id");
        JsonObject to = station(need(params, "toid"), "fare_calculator_id");
        if (from == to) throw new ApiError(400, "from and to are the same station");
        JsonObject fares = data.getAsJsonObject("fares");
        double km = metres(coordinates(from), coordinates(to)) / 1000;
        double single = 0;
        for (JsonElement band : fares.getAsJsonArray("bands")) {
            if (km <= band.getAsJsonArray().get(0).getAsDouble()) {
                single = band.getAsJsonArray().get(1).getAsDouble();
                break;
            }
        }
        if (fares.getAsJsonArray("airportStations").contains(from.get("id"))
                || fares.getAsJsonArray("airportStations").contains(to.get("id"))) {
            single += fares.get("airportSurcharge").getAsDouble();
        }
        int trips = type.get("trips").getAsInt();
        double train = single * trips * (100 - type.get("discount").getAsDouble()) / 100;
        int buses = flag(params, "fromusebus") + flag(params, "tousebus");
        int parking = flag(params, "fromuseparking") + flag(params, "touseparking");
        double busEach = fares.get("busEach").getAsDouble(), parkingEach = fares.get("parkingEach").getAsDouble();
        double extra = (busEach * buses + parkingEach * parking) * trips;
        double offPeak = fares.get("offPeakDiscount").getAsDouble(), green = fares.get("greenDiscount").getAsDouble();

        JsonObject result = new JsonObject();
        result.addProperty("AdditionalFareTotal", money(extra));
        result.addProperty("BusFareEach", money(busEach));
        result.addProperty("FareCalcNotes", fares.get("notes").getAsString());
        result.addProperty("FareTotal", money(train + extra));
        result.addProperty("FullMessageText", String.format(Locale.US,
                "%s from %s to %s (%.0f km): train R%s, bus R%s x %d, parking R%s x %d, per trip, %d trip(s): total R%s",
                type.get("Name").getAsString(), from.get("short_name").getAsString(), to.get("short_name").getAsString(),
                km, money(train), money(busEach), buses, money(parkingEach), parking, trips, money(train + extra)));
        result.addProperty("GreenFareDiscountRate", money(green));
        result.addProperty("GreenFareLabel", fares.get("greenLabel").getAsString());
        result.addProperty("GreenFareTotal", money(train * (100 - green) / 100 + extra));
        result.addProperty("OffPeakDiscountRate", money(offPeak));
        result.addProperty("OffPeakFareTotal", money(train * (100 - offPeak) / 100 + extra));
        result.addProperty("OrangeFareLabel", fares.get("orangeLabel").getAsString());
        result.addProperty("ParkingFareEach", money(parkingEach));
        result.addProperty("RedFareLabel", fares.get("redLabel").getAsString());
        JsonObject outer = new JsonObject();
        outer.add("Result", result);
        return outer;
    }

    private static int flag(Map<String, String> params, String name) {
        return Boolean.parseBoolean(params.get(name)) ? 1 : 0;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // ---- buses: a bus route is a loop station -> stops -> station, driven by its buses evenly
    // spaced, once every loopMinutes, positions taken from System.currentTimeMillis()

    private JsonObject busStops() {
        JsonArray routes = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("busRoutes")) {
            JsonObject route = item.getAsJsonObject();
            JsonArray stops = new JsonArray();
            int sequence = 0;
            for (JsonElement s : route.getAsJsonArray("stops")) {
                JsonObject stop = new JsonObject();
                stop.addProperty("br", route.get("code").getAsString());
                // minutes between buses at a stop
                stop.addProperty("ct", route.get("loopMinutes").getAsInt() / route.get("buses").getAsInt());
                stop.addProperty("la", s.getAsJsonArray().get(1).getAsString());
                stop.addProperty("lo", s.getAsJsonArray().get(2).getAsString());
                stop.addProperty("na", s.getAsJsonArray().get(0).getAsString());
                stop.addProperty("se", String.valueOf(++sequence));
                stops.add(stop);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("code", route.get("code").getAsString());
            entry.add("bs", stops);
            routes.add(entry);
        }
        return result("routes", routes);
    }

    private List<JsonObject> buses(JsonObject route) {
        List<double[]> loop = new ArrayList<>();
        double[] station = coordinates(station(route.get("station").getAsString(), "id"));
        loop.add(station);
        for (JsonElement s : route.getAsJsonArray("stops")) {
            loop.add(new double[]{s.getAsJsonArray().get(1).getAsDouble(), s.getAsJsonArray().get(2).getAsDouble()});
        }
        loop.add(station);
        double total = 0;
        for (int i = 1; i < loop.size(); i++) total += metres(loop.get(i - 1), loop.get(i));

        long now = System.currentTimeMillis();
        double period = route.get("loopMinutes").getAsDouble() * 60000;
        int count = route.get("buses").getAsInt();
        String code = route.get("code").getAsString();
        List<JsonObject> buses = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            double along = ((now % (long) period) / period + (double) k / count) % 1 * total;
            int segment = 0;
            while (segment < loop.size() - 2 && along > metres(loop.get(segment), loop.get(segment + 1))) {
                along -= metres(loop.get(segment), loop.get(segment + 1));
                segment++;
            }
            double[] a = loop.get(segment), b = loop.get(segment + 1);
            double length = metres(a, b), part = length == 0 ? 0 : Math.min(1, along / length);
            double heading = Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0]));
            JsonObject bus = new JsonObject();
            bus.addProperty("busId", code + "-" + (k + 1));
            bus.addProperty("currentSegment", segment + 1);
            bus.addProperty("currsegment", String.valueOf(segment + 1));
            bus.addProperty("formattedLastModified", code + " " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(now)));
            bus.addProperty("heading", String.valueOf(Math.round((heading + 360) % 360)));
            bus.addProperty("lastModified", String.valueOf(now));
            bus.addProperty("latitude", String.format(Locale.US, "%.6f", a[0] + (b[0] - a[0]) * part));
            bus.addProperty("longitude", String.format(Locale.US, "%.6f", a[1] + (b[1] - a[1]) * part));
            bus.addProperty("remainonsegment", String.valueOf(Math.round(length * (1 - part))));
            bus.addProperty("routecode", code);
            buses.add(bus);
        }
        return buses;
    }

    private static double[] coordinates(JsonObject station) {
        return new double[]{station.get("latitude").getAsDouble(), station.get("longitude").getAsDouble()};
    }

    // flat-earth distance, fine over a few tens of kilometres
    private static double metres(double[] a, double[] b) {
        double north = (b[0] - a[0]) * 110540;
        double east = (b[1] - a[1]) * 111320 * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        return Math.hypot(north, east);
    }
}
