package za.co.cysato.gt.ui.util;

import android.content.Context;
import android.content.Intent;

/**
 * Class to serve as a common resource utility.
 * 
 */
public final class CommonUtilities {

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "za.co.cysato.gt.ui.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";
    final static String TAG = CommonUtilities.class.getSimpleName();

    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Implicit broadcast: it reaches receivers registered for DISPLAY_MESSAGE_ACTION, which
        // read the text from EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
