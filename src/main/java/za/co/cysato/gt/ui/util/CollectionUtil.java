package za.co.cysato.gt.ui.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;

/**
 * Collection helpers of the older screens.
 */
public class CollectionUtil {

    /**
     * The array's values as text, in order.
     */
    public static LinkedList<String> jsonArrayToLinkedList(JSONArray array) throws JSONException {
        LinkedList<String> list = new LinkedList<String>();
        // An empty array gives an empty list; an element getString cannot read throws, so a
        // partial list is never returned.
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
