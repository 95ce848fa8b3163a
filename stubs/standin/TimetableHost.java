// Stand-in for the older version's timetable file host (http://www.timetable-host.example/gtbuddy/version3/):
// a loopback HTTP server handing out the files under /standin/timetables/ on the classpath
// (version.dat, the twelve timetables, stops_<Area>.json, coords_<Area>.json, all (every route), co_stations.dat)
// at <baseUrl()><file name>, as util/DownloadUtil asks for them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class TimetableHost {

    private static final String PATH = "/gtbuddy/version3/";
    private final HttpServer server;

    private TimetableHost(HttpServer server) {
        this.server = server;
    }

    public static TimetableHost start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, TimetableHost::serve);
        server.start();
        return new TimetableHost(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        URL file = name.isEmpty() || name.contains("/") ? null
                : TimetableHost.class.getResource("/standin/timetables/" + name);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        URLConnection connection = file.openConnection();
        // The file's own time, which the app compares with its copy of version.dat
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(connection.getLastModified()).atZone(ZoneOffset.UTC)));
        InputStream in = connection.getInputStream();
        byte[] body = in.readAllBytes();
        in.close();
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
