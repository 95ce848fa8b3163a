/*
 * Loads the bus stop schedule for a chosen area. getBusSchedule asks getAreaTimesFromFile for the
 * area's JSON text, which FileUtil reads from a path under external storage built from the nested
 * Area enum's file name. Gson then turns that text into a list of BusStop. Any exception is
 * logged, and the method returns the list it held before the parse.
 */
package za.co.cysato.gt.ui.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import za.co.cysato.gt.ui.entity.BusStop;
import za.co.cysato.gt.ui.util.FileUtil;

public class BusCalculator {
    private static final String TAG = BusCalculator.class.getSimpleName();
    private Context _context;

    public BusCalculator(Context context) {
        this._context = context;
    }

    /**
     * Get times from json file
     */
    public List<BusStop> getBusSchedule(Area area) {
        // Starts as an empty list, so NOSELECTION, or an exception thrown before the assignment,
        // returns an empty list instead of null.
        List<BusStop> busStop = new ArrayList<BusStop>();
        try {
            if (area != Area.NOSELECTION) {
                String json = getAreaTimesFromFile(area);
                // The anonymous TypeToken subclass captures the full generic type List<BusStop>,
                // which Gson needs to build BusStop elements; a plain List.class would lose the
                // element type.
                Type listType = new TypeToken<List<BusStop>>(){}.getType();
                busStop = new Gson().fromJson(json, listType);
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR", ex);
        }
        return busStop;
    }

    /**
     * Get json from file
     */
    private String getAreaTimesFromFile(Area area) {
        String timeFile = null;
        if ((area != null) && (area != Area.NOSELECTION)) {
            // Passes FileUtil both the full path under the Gautrain downloads times folder and the
            // bare file name from the Area constant.
            timeFile  = FileUtil.readFile(
                    this._context,
                    Environment.getExternalStorageDirectory().toString() + "/Gautrain/downloads/times/" + area.getFileName(),
                    area.getFileName()
            );
        }

        return timeFile;
    }

    /**
     * Where the areas are stored for the file names
     */
    public static enum Area {
        HATFIELD   ("Hatfield", "stops_Hatfield.json"),
        PRETORIA   ("Pretoria", "stops_Pretoria.json"),
        CENTURION  ("Centurion", "stops_Centurion.json"),
        MIDRAND    ("Midrand", "stops_Midrand.json"),
        SANDTON    ("Sandton", "stops_Sandton.json"),
        ROSEBANK   ("Rosebank", "stops_Rosebank.json"),
        PARK       ("Park", "stops_Park.json"),
        RHODESFIELD("Rhodesfield", "stops_Rhodesfield.json"),
        /**
         * NOSELECTION has empty names, and both methods above check for it before any file is
         * read.
         */
        NOSELECTION("", "");

        private String _file;
        private String _area;

        private Area(String areaName, String fileName){
            this._file = fileName;
            this._area = areaName;
        }

        public String getFileName() {
            return this._file;
        }
        public String getAreaName() {
            return this._area;
        }
    }
}
