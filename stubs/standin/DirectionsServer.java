// Stand-in for Google's Directions and Static Maps servers, as manager/DirectionsManager calls
// them: a loopback HTTP server answering GET <baseUrl()>maps/api/directions/json?origin=lat,lng
// &destination=lat,lng with one walking leg worked out from the two points (straight-line
// distance, 5 km/h) whose ends are named by the nearest place of Places' list, in Google's JSON
// shape, and GET <baseUrl()>maps/api/staticmap?... with a plain grey PNG.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class DirectionsServer {

    private static final double WALKING_METRES_PER_SECOND = 5000 / 3600.0;
    private final HttpServer server;

    private DirectionsServer(HttpServer server) {
        this.server = server;
    }

    public static DirectionsServer start() throws IOException {
        BufferedImage image = new BufferedImage(100, 70, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 70; y++)
                image.setRGB(x, y, 0xDDDDDD);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] map = png.toByteArray();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only origin and destination are read; mode, key and every other parameter are ignored,
        // so each answer is a walking estimate and no key is checked, unlike Google's Directions
        // API, which rejects a request that has no valid key.
        server.createContext("/maps/api/directions/json", e -> send(e, "application/json",
                directions(query(e)).getBytes(StandardCharsets.UTF_8)));
        // The same plain 100 by 70 grey PNG is sent whatever center, zoom, size or markers are
        // asked for, unlike Static Maps, which draws the requested map.
        server.createContext("/maps/api/staticmap", e -> send(e, "image/png", map));
        server.start();
        return new DirectionsServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String directions(Map<String, String> query) {
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        // A place name as origin or destination gives NOT_FOUND here, whereas Google's Directions
        // API geocodes address text.
        if (from == null || to == null)
            return "{\"status\":\"NOT_FOUND\",\"routes\":[]}";
        long metres = Math.round(Places.distance(from, to));
        long seconds = Math.round(metres / WALKING_METRES_PER_SECOND);
        // The route carries no overview_polyline or bounds and the leg no steps, fields that
        // Google's answers include.
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
                + "\"distance\":{\"text\":\"" + distanceText(metres) + "\",\"value\":" + metres + "},"
                + "\"duration\":{\"text\":\"" + durationText(seconds) + "\",\"value\":" + seconds + "},"
                + "\"start_address\":\"" + nearestPlace(from) + "\","
                + "\"end_address\":\"" + nearestPlace(to) + "\"}]}]}";
    }

    private static String nearestPlace(double[] point) {
        return Places.near(point[0], point[1], 1).get(0).address;
    }

    /** "lat,lng" as two numbers, or null when the text is not a coordinate pair. */
    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String distanceText(long metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String text = hours == 0 ? "" : hours + (hours == 1 ? " hour" : " hours");
        if (minutes > 0)
            text += (text.isEmpty() ? "" : " ") + minutes + (minutes == 1 ? " min" : " mins");
        return text;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
