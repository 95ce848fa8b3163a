// Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK): the members
// manager/DirectionsManager calls, handing each request on to Apache HttpClient 4.5's
// DefaultHttpClient with the given user agent. (DefaultHttpClient rather than HttpClients: under
// Robolectric the android-all jar's older org.apache.http.conn.ssl classes come first on the
// class path, and HttpClients' SSLConnectionSocketFactory fails to load against them.)
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient client = new DefaultHttpClient();

    /**
     * Sets only the user agent; Android's also disables redirects and sets timeouts.
     */
    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
