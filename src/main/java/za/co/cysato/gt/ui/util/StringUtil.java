package za.co.cysato.gt.ui.util;

/**
 * Text helpers of the older screens.
 */
public class StringUtil {

    /**
     * True for null or empty text.
     */
    public static boolean isNull(String value) {
        // Empty text counts as null too, so callers treat "" as absent.
        return value == null || value.isEmpty();
    }

    /**
     * The text with its first letter in upper case, e.g. "hatfield" gives "Hatfield".
     */
    public static String capitalize(String value) {
        // Null and "" come back as given; only the first char changes, e.g. "o.R." gives "O.R.".
        return isNull(value) ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
