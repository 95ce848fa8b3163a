package za.co.cysato.gt.ui.manager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import za.co.cysato.gt.ui.listenerinterface.RequestResponseListener;

/**
 * Plain HTTP calls of CommunicationHandler: GET and form POST in the background, handing the
 * answer's body (null when the call failed) to the listener and closing the progress dialog.
 */
public class ConnectionManagerx {

	private static final String TAG = ConnectionManagerx.class.getSimpleName();

	/** Posts the params as a form to the url and returns the answer's body; throws when the server does not answer 200. */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// '&' goes only between pairs, never before the first.
			if (form.length() > 0) {
				form.append('&');
			}
			// Form encoding in UTF-8: a space becomes '+'. A null key or value throws.
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Writing to the output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// The body stream is closed before the response is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return read(connection);
		} finally {
			// Disconnects even when reading throws.
			connection.disconnect();
		}
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return read(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// Any status but 200, including other 2xx codes, counts as a failure.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
		}
		try (InputStream in = connection.getInputStream()) {
			// The body is decoded as UTF-8 whatever charset the response names.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A call in the background that hands its answer to the listener and closes the dialog. */
	private abstract static class Call<P> extends AsyncTask<P, Void, String> {
		private final RequestResponseListener listener;
		private final ProgressDialog dialog;

		Call(RequestResponseListener listener, ProgressDialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
		}

		@Override
		protected void onPostExecute(String response) {
			// The dialog may be null or already dismissed by the user.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Runs on the UI thread. A failed call arrives as null, so the listener must handle
			// null.
			listener.hasResponse(response);
		}
	}

	/** GET of the url given to execute. */
	public static class DoGet extends Call<String> {
		public DoGet(RequestResponseListener listener, ProgressDialog dialog) {
			super(listener, dialog);
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// Only the first url is fetched, and execute with no url throws.
				return ConnectionManagerx.get(urls[0]);
			} catch (IOException e) {
				// The exception is only logged; the listener sees just null.
				Log.e(TAG, "GET failed", e);
				return null;
			}
		}
	}

	/** Form POST of the url and params given to execute. */
	public static class DoPost extends Call<Pair<String, Map<String, String>>> {
		public DoPost(RequestResponseListener listener, ProgressDialog dialog) {
			super(listener, dialog);
		}

		@SafeVarargs
		@Override
		protected final String doInBackground(Pair<String, Map<String, String>>... requests) {
			try {
				// Only the first request is sent.
				return post(requests[0].first, requests[0].second);
			} catch (IOException e) {
				Log.e(TAG, "POST failed", e);
				return null;
			}
		}
	}
}
