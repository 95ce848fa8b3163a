package za.co.cysato.gt.ui.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DirectionsManager {

	private static final String TAG = DirectionsManager.class.getSimpleName();

	public String getDirections(String lat1, String lng1, String lat2, String lng2) throws IOException{
		// Get a JSON String representing turn by turn directions on google maps
		// between origin and destination
		// Make our url
		String url = System.getProperty("gtbuddy.directions.baseUrl", "https://maps.googleapis.com/") + "maps/api/directions/json?"
				+ "origin="+lat1+","+lng1
				+ "&destination="+lat2+","+lng2
				+ "&sensor=false&mode=walking";

		// Log the request URL
		Log.d(TAG,url);

		// AndroidHttpClient refuses to execute on the main thread, so this method must be called
		// from a background thread.
		AndroidHttpClient android = AndroidHttpClient.newInstance("GTBuddyClients");
		
		HttpGet get = new HttpGet(url);

		StringBuilder sb = new StringBuilder();

		try {
			HttpResponse response = android.execute(get);

			// The reply is JSON, which is UTF-8: it is decoded as such, a char at a time.
			try (Reader source = new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8)) {
				int c = source.read();
				while(c!=-1){
					sb.append((char)c);
					c = source.read();
				}
			}
		} finally {
			//Clean up, also when execute or read throws
			android.close();
		}

		return sb.toString();
	}
	
	public static Bitmap getGoogleMapThumbnail(String lat, String lng, String lat2, String lng2){		
		String URL = System.getProperty("gtbuddy.staticMap.baseUrl", "https://maps.google.com/") + "maps/api/staticmap?" +
				"zoom=12&size=1000x700&markers=chst=d_map_pin_icon%7C"+lat+","+lng+"%7C"+lat2+","+lng2;
	
		Bitmap bm = null;
		InputStream in = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet actualUrl = new HttpGet(URL);
		try {
			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(actualUrl);

			in = response.getEntity().getContent();			
			// Returns null when decoding fails. Every exception is logged and also results in
			// null, so callers must null-check.
			bm = BitmapFactory.decodeStream(in);

			in.close();
		} catch (Exception e) {
			Log.e(TAG,"ERROR",e);
		}
		return bm;
	}
	
}
