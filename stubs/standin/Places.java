// Stand-in for the geocoding service behind android.location.Geocoder, which cannot be reached
// here: searches the plain place list /standin/places.json (addresses around the stations, each
// with its coordinates). A name gives the places whose address holds it (in any case) inside the
// given box, up to the max; a point gives the nearest places, up to the max. The tests' and the
// start's Robolectric binding (src/test/.../StandInGeocoder) hands Geocoder's two calls to it, and
// DirectionsServer names a walk's ends by it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public final class Places {

    /** One place of the list: its address and where it is. */
    public static final class Place {
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static List<Place> places;

    private Places() {
    }

    /** The places whose address holds the name, inside the box, up to max. */
    public static List<Place> named(String name, int max, double south, double west, double north, double east) {
        String wanted = name.toLowerCase(Locale.ROOT);
        return all().stream()
                .filter(p -> p.address.toLowerCase(Locale.ROOT).contains(wanted))
                .filter(p -> p.latitude >= south && p.latitude <= north && p.longitude >= west && p.longitude <= east)
                .limit(max).collect(Collectors.toList());
    }

    /** The places nearest the point, nearest first, up to max. */
    public static List<Place> near(double latitude, double longitude, int max) {
        return all().stream()
                .sorted(Comparator.comparingDouble(p -> distance(
                        new double[] {latitude, longitude}, new double[] {p.latitude, p.longitude})))
                .limit(max).collect(Collectors.toList());
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (Reader in = new InputStreamReader(
                    Places.class.getResourceAsStream("/standin/places.json"), StandardCharsets.UTF_8)) {
                for (JsonElement item : JsonParser.parseReader(in).getAsJsonArray()) {
                    list.add(new Place(item.getAsJsonArray().get(0).getAsString(),
                            item.getAsJsonArray().get(1).getAsDouble(), item.getAsJsonArray().get(2).getAsDouble()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = list;
        }
        return places;
    }
}
