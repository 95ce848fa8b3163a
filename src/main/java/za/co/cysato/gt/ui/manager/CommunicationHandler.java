/*
 * Builds HTTP requests for device registration, topics and topic messages, news, settings, pings
 * and live bus positions. All but one of these requests go to a fixed base URL. Most methods add
 * the device's ANDROID_ID as deviceId and send either a GET with a query string or a POST with a
 * parameter map. Both kinds go through ConnectionManagerx, along with the caller's
 * RequestResponseListener. register alone calls ConnectionManagerx.post directly, retrying with
 * growing waits and rethrowing the last failure. Some methods check connectivity first: most show
 * an alert when offline, while checkTopicUpdate and getMovingBusCoordinates silently do nothing.
 */
package za.co.cysato.gt.ui.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import za.co.cysato.gt.ui.listenerinterface.RequestResponseListener;
import za.co.cysato.gt.ui.util.ContextUtilsKt;
import za.co.cysato.gt.ui.util.MessageUtil;
import za.co.cysato.gt.ui.util.StringUtil;

public class CommunicationHandler {

    /**
     * Base for every endpoint except the live bus one; each method appends a script name to it.
     */
    private static final String SERVER_URL = "https://api.example/GCM/GT/";
    /**
     * Read only by register, as the number of post attempts made before the last IOException is
     * rethrown.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base first wait for register: a random 0 to 999 ms is added, so the first wait is 200 to
     * 1199 ms.
     */
    private static final int BACKOFF_MILLI_SECONDS = 200;
    /**
     * A single shared Random, used only to add jitter to register's first wait.
     */
    private static final Random random = new Random();
    private static final String TAG = CommunicationHandler.class.getSimpleName();

    public enum ServerCommunicationAction {
        REGISTERED, GET_TOPICS, GET_TOPIC_CONTENT, CHECK_TOPIC_UPDATE, CREATE_NEW_TOPIC, CREATE_NEW_TOPIC_MESSAGE, NONE, GET_SETTINGS
    }

    /**
     * GETs the registration check with deviceId in the query string, without checking connectivity
     * first.
     */
    public static void isRegistered(Context context, RequestResponseListener listener) {
        String serverUrl = SERVER_URL + "check_registration.php";

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // null is passed in place of a ProgressDialog, so this request is not given one.
        new ConnectionManagerx.DoGet(listener, null).execute(serverUrl + "?deviceId=" + android_id);
    }

    /**
     * When offline, only an alert is shown and the listener is never passed on; otherwise the
     * title, description and deviceId are POSTed.
     */
    public static void createNewTopic(Context context, RequestResponseListener listener, String topicTitle, String topicDesc) {
        if ((ContextUtilsKt.isNetworkAvailable(context)) == false) {
            MessageUtil.alert("Please check your internet connection and try again.", "No network connection", context);
        } else {
            String serverUrl = SERVER_URL + "create_topic.php";
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            Map<String, String> params = new HashMap<String, String>();
            params.put("topicName", topicTitle);
            params.put("topicDescription", topicDesc);
            params.put("deviceId", android_id);

            new ConnectionManagerx.DoPost(listener, null).execute(new Pair<String, Map<String, String>>(serverUrl, params));
        }
    }

    /**
     * A plain GET that sends no deviceId, does no network check and uses no dialog.
     */
    public static void getNewsReel(RequestResponseListener listener) {
        String serverUrl = SERVER_URL + "get_gt_news.php";

        new ConnectionManagerx.DoGet(listener, null).execute(serverUrl);
    }

    /**
     * Same pattern as getNewsReel: a bare GET of the settings script.
     */
    public static void getSettings(RequestResponseListener listener) {
        String serverUrl = SERVER_URL + "get_settings.php";

        new ConnectionManagerx.DoGet(listener, null).execute(serverUrl);
    }

    /**
     * Does nothing when offline; otherwise sends deviceId and the caller's topic count, for
     * example topicCount=12.
     */
    public static void checkTopicUpdate(Context context, RequestResponseListener listener, int numberOfTopics) {
        if (ContextUtilsKt.isNetworkAvailable(context)) {
            String serverUrl = SERVER_URL + "check_for_topic_update.php";

            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            new ConnectionManagerx.DoGet(listener, null).execute(serverUrl + "?deviceId=" + android_id + "&topicCount=" + numberOfTopics);
        }
    }

    public static void getAllTopics(Context context, RequestResponseListener listener) {
        if ((ContextUtilsKt.isNetworkAvailable(context)) == false) {
            MessageUtil.alert("Please check your internet connection and try again.", "No network connection", context);
        } else {
            String serverUrl = SERVER_URL + "get_topics.php";
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The dialog is indeterminate and cancelable (the two trailing true values), is shown
            // before the request starts, and is handed to DoGet with the listener.
            ProgressDialog progDialog = ProgressDialog.show(context, "Retrieving data", "Please wait...", true, true);

            new ConnectionManagerx.DoGet(listener, progDialog).execute(serverUrl + "?deviceId=" + android_id);
        }
    }

    public static void createTopicMessage(Context context, RequestResponseListener listener, String msg, String topicId) {
        if (!ContextUtilsKt.isNetworkAvailable(context)) {
            MessageUtil.alert("Please check your internet connection and try again.", "No network connection", context);
        } else {
            String serverUrl = SERVER_URL + "create_topic_message.php";

            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            Map<String, String> params = new HashMap<>();
            // topicId is already a String; String.valueOf(Object) leaves it unchanged but turns
            // null into "null".
            params.put("topicId", String.valueOf(topicId));
            params.put("topicMessage", msg);
            params.put("deviceId", android_id);

            // Shown before the POST starts and passed along with the listener.
            ProgressDialog progDialog = ProgressDialog.show(context, "Posting", "Please wait...", true, true);

            new ConnectionManagerx.DoPost(listener, progDialog).execute(new Pair<String, Map<String, String>>(serverUrl, params));
        }
    }

    public static void getTopicConversation(Context context, RequestResponseListener listener, String topicId) {
        if (ContextUtilsKt.isNetworkAvailable(context) == false) {
            MessageUtil.alert("Please check your internet connection and try again.", "No network connection", context);
        } else {
            String serverUrl = SERVER_URL + "get_topic_messages.php";

            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            ProgressDialog progDialog = ProgressDialog.show(context, "Retrieving data", "Please wait...", true, true);

            // Sends deviceId and topicId in the query string, with a progress dialog like
            // getAllTopics.
            new ConnectionManagerx.DoGet(listener, progDialog).execute(serverUrl + "?deviceId=" + android_id + "&topicId=" + topicId);
        }
    }

    public static void getMovingBusCoordinates(Context context, RequestResponseListener listener, String routeCode) {
        if ((ContextUtilsKt.isNetworkAvailable(context)) == false) {

        } else {
            // Lowercases the route code, so "R1" is sent as "r1"; a null routeCode throws
            // NullPointerException here.
            routeCode = routeCode.toLowerCase();
            // The base URL comes from the system property gtbuddy.liveBus.baseUrl, with the shown
            // default when the property is unset.
            String serverUrl = System.getProperty("gtbuddy.liveBus.baseUrl", "http://livebus.example/gtbuddy/");

            Map<String, String> params = new HashMap<>();
            params.put("cmd", "getLiveBusData");
            params.put("for", routeCode);

            Log.d(TAG, "serverUrl : " + serverUrl + ", params[" + params.toString() + "]");

            new ConnectionManagerx.DoPost(listener, null).execute(new Pair<>(serverUrl, params));
        }
    }

    /**
     * Runs synchronously, blocking the calling thread for each post and each wait; a null name or
     * email throws on trim.
     */
    public static void register(Context context, String name, String email, String regId) throws IOException {
        Log.i(TAG, "registering device");
        String serverUrl = SERVER_URL + "register.php";

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("name", name.trim());
        params.put("email", email.trim());
        params.put("deviceId", android_id);

        // Retry the registration with exponential backoff
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Worked example: if the jitter comes out as 300, the waits are 500, 1000, 2000 and 4000
        // ms between the five attempts, and no wait follows the fifth.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                ConnectionManagerx.post(serverUrl, params);
                // The first post that returns without an exception ends the retries.
                break;
            } catch (IOException e) {
                // After the final failed attempt its exception reaches the caller, so a failed
                // registration is not taken for a done one.
                if (i == MAX_ATTEMPTS) {
                    throw e;
                }
                try {
                    Thread.sleep(backoff);
                    // Doubling happens only after a completed sleep, so each later wait is twice
                    // the one before it.
                    backoff *= 2;
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag so callers can still see the interruption, then
                    // stops retrying.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Pings the server with the device name and id.
     */
    public static void ping(Context context, RequestResponseListener listener) {
        String serverUrl = SERVER_URL + "ping.php";

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName = "";

        // The check is case-sensitive. If the model already begins with the manufacturer, for
        // example "Abc" and "Abc 5", only the model is capitalized and used, which avoids "Abc Abc
        // 5".
        if (model.startsWith(manufacturer)) {
            deviceName = StringUtil.capitalize(model);
        } else {
            deviceName = StringUtil.capitalize(manufacturer) + " " + StringUtil.capitalize(model);
        }

        // Each space becomes an underscore, so a name like "Abc 5" goes out as "Abc_5"; the name
        // is then followed by deviceId.
        new ConnectionManagerx.DoGet(listener, null).execute(serverUrl + "?deviceName=" + deviceName.replaceAll(" ", "_") + "&deviceId=" + android_id);
    }


}
