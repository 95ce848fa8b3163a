/*
 * Downloads timetable, stop, route and PDF files from baseUrl(), saves them to a folder on
 * external storage or to app-private storage, and reacts when each download ends. downloadFromUrl
 * sets the storage flags, PATH and the download directory before queueing a DownloadFileTask. The
 * task's background step calls download, which calls save, and onPostExecute then opens a PDF,
 * compares version.dat times or counts down a batch. doUpdates queues the whole batch. The tasks
 * share this object's fields (_fileName, the storage flags, the progress dialog, updateCount and
 * the two timestamps), so each result is read against the values current when it completes.
 */
package za.co.cysato.gt.ui.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

import za.co.cysato.gt.ui.gps.Locations;
import za.co.cysato.gt.ui.helper.BusCalculator;
import za.co.cysato.gt.ui.helper.TrainCalculator;

public class DownloadUtil {

    /** Where the timetable, stop and route files are fetched from: the system property gtbuddy.timetable.baseUrl, else the timetable host. */
    public static String baseUrl() {
        // A value set for gtbuddy.timetable.baseUrl replaces the built-in host. Every file name is
        // appended straight after it, so the value needs its trailing slash.
        return System.getProperty("gtbuddy.timetable.baseUrl", "http://www.timetable-host.example/gtbuddy/version3/");
    }

    private boolean mExternalStorageWriteable;
    private boolean mExternalStorageAvailable;
    /**
     * Static, so every instance sees the folder chosen by the most recent downloadFromUrl call.
     */
    private static String PATH = "";
    private String _fileName;
    private String _downloadDir;
    private static final String TAG = DownloadUtil.class.getSimpleName();
    private Context _context;
    private ProgressDialog _progDailog;
    private boolean _saved;
    private boolean displayed;
    /**
     * Modification time of the local version.dat, read only when that file exists. Otherwise it
     * keeps its earlier value, 0 on a new instance.
     */
    private long lastModified;
    // The host's Last-Modified time of the latest download, 0 when it gives none.
    private long remoteLastModified;
    /**
     * Number of batch downloads still outstanding. doUpdates raises it for each task it queues,
     * and each successful ".dat" completion lowers it.
     */
    private int updateCount;

    public DownloadUtil(Context c) {
        _context = c;
    }

    public void downloadFromUrl(String downloadURL, String fileName) {

        // Without a network, only an alert is shown and nothing is queued.
        if (ContextUtilsKt.isNetworkAvailable(_context)) {
            try {
                displayed = false;
                _fileName = fileName;
                mExternalStorageAvailable = false;
                mExternalStorageWriteable = false;
                String state = Environment.getExternalStorageState();
                // These flags decide where save writes, and whether a finished PDF is opened from
                // external storage or from private storage.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    mExternalStorageWriteable = true;
                    mExternalStorageAvailable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // We can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;
                } else {
                    // Something else is wrong. It may be one of many other states, but all we need
                    //  to know is we can neither read nor write
                    mExternalStorageWriteable = false;
                    mExternalStorageAvailable = false;
                }
                Log.d(TAG, "exStorage[" + mExternalStorageAvailable + ", " + mExternalStorageWriteable + "]");

                boolean isDownloaded = false;
                String progressString = "downloading";
                // A PDF already stored is opened, and no download is made. isDownloaded is true
                // only when opening succeeds.
                if (fileName.endsWith(".pdf")) {
                    //Look in local storage
                    if(mExternalStorageAvailable && mExternalStorageWriteable) {
                        PATH = Environment.getExternalStorageDirectory().toString() + "/Gautrain/downloads/bus";
                        isDownloaded = openDownloadedFile(PATH + "/" + fileName);
                        setDownloadDir(PATH);
                    } else {
                        // Without writable external storage, the private copy is tried. A missing
                        // file makes this return false, so the PDF is then downloaded.
                        isDownloaded = openInternalDownloadedFile(fileName,true);
                    }
                } else if (fileName.endsWith(".dat")) {
                    progressString = "Checking for updates";
                    if(mExternalStorageAvailable && mExternalStorageWriteable) {
                        PATH = Environment.getExternalStorageDirectory().toString() + "/Gautrain/downloads/times";
                        isDownloaded = false;
                        setDownloadDir(PATH);
                        // When version.dat exists, its time is kept and it is downloaded again to
                        // compare times in onPostExecute. When it is missing, no check is
                        // downloaded and the user is offered the full update at once.
                        if (fileName.equals("version.dat")) {
                            File f = new File(PATH + "/" + fileName);
                            if (f.exists())
                                lastModified = f.lastModified();
                            else{
                                isDownloaded = true;
                                showUpdatesAvailable();
                            }

                        }
                    }
                }

                // A download is queued only when no local file was opened and the missing-version
                // case did not offer updates.
                if (!isDownloaded) {
                    _progDailog = ProgressDialog.show(_context, progressString, "Please wait...", true);
                    URL url = new URL(downloadURL);
                    // Each task gets a one-entry map naming the file to save and the URL to fetch.
                    Map<String, URL> downloadMap = new HashMap<String, URL>();
                    downloadMap.put(fileName, url);
                    new DownloadFileTask().execute(downloadMap);
                }
            } catch (MalformedURLException e) {
                _progDailog.dismiss();
                Log.e(TAG, "ERROR", e);
            }
        } else {
            MessageUtil.alert("Please check your internet connection", "No network connection", _context, android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * On writable external storage, the file goes into getDownloadDir(), created if absent. That
     * needs setDownloadDir to have been called, as downloadFromUrl does. Otherwise the bytes go to
     * a MODE_PRIVATE file of the same name, replacing any earlier one.
     */
    private boolean save(ByteArrayBuffer result, String filename) throws Exception {
        if(mExternalStorageAvailable && mExternalStorageWriteable) {
            File file = new File(getDownloadDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.d(TAG, "file{" + file + ", " + filename + "}");
            File outputFile = new File(file, filename);
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(result.toByteArray());
            fos.close();
        } else {
            FileOutputStream fos = _context.openFileOutput(filename, _context.MODE_PRIVATE);
            fos.write(result.toByteArray());
            fos.close();
        }
        return true;
    }

    /**
     * Reads the whole response into memory, then saves it. Any failure in connecting, reading or
     * saving is logged, recorded through setSaved(false) and returned as false.
     */
    private boolean download(String filename, URL url) {
        boolean saved = false;

        try {
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            // URLConnection gives 0 when the host sends no Last-Modified header. The value stays
            // in the field for the version.dat check in onPostExecute.
            remoteLastModified = ucon.getLastModified();
            BufferedInputStream bis = new BufferedInputStream(is);

            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            // Reads byte by byte until end of stream (-1). The buffer starts at 50 bytes and grows
            // as needed.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            saved = save(baf, filename);
            setSaved(saved);

        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
            setSaved(false);
            return false;
        }

        return saved;
    }

    public void showUpdatesAvailable() {
        new AlertDialog.Builder(_context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Updates available")
                .setMessage("There are new time updates available! Would you like to download them?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        doUpdates();
                    }
                })
                .setNegativeButton("no", null)
                .show();
    }

    /**
     * Queues one task per file. These are version.dat, each train direction except NONE, each bus
     * area except NOSELECTION, and each location's stations and routes files except BUS_TRACKING.
     * updateCount ends equal to the number of tasks queued, and the success dialog appears once
     * that many ".dat" completions have counted it back to 0.
     */
    public void doUpdates() {
        try {
            displayed = false;
            _progDailog = ProgressDialog.show(_context, "Downloading ", "Please wait...", true);
            updateCount = 0;

            Map<String, URL> downloadMap;
            downloadMap = new HashMap<String, URL>();
            URL url = new URL(baseUrl() + "version.dat");
            downloadMap.put("version.dat", url);
            new DownloadFileTask().execute(downloadMap);
            updateCount++;
            // Sets the name that onPostExecute checks. When this runs on the main thread, as from
            // the dialog's yes button, no task completes before the method returns. Every task in
            // the batch, version.dat included, then sees a name ending in ".dat" and takes the
            // counting branch.
            _fileName = "downloaded.dat";
            for (TrainCalculator.Direction d : TrainCalculator.Direction.values()) {
                if (d != TrainCalculator.Direction.NONE) {
                    downloadMap = new HashMap<String, URL>();
                    url = new URL(baseUrl() + d.getFile());
                    downloadMap.put(d.getFile(), url);
                    new DownloadFileTask().execute(downloadMap);
                    updateCount++;
                }
            }

            for (BusCalculator.Area a : BusCalculator.Area.values()) {
                if (a != BusCalculator.Area.NOSELECTION) {
                    downloadMap = new HashMap<String, URL>();
                    url = new URL(baseUrl() + a.getFileName());
                    downloadMap.put(a.getFileName(), url);
                    new DownloadFileTask().execute(downloadMap);
                    updateCount++;
                }
            }

            // The stations file and the route files; areas without one name no file.
            for (Locations a : Locations.values()) {
                // Each location gives two names. An empty name means that location has no such
                // file and is skipped.
                for (String file : new String[] {a.getFileName(), a.getRoutesFileName()}) {
                    if (a != Locations.BUS_TRACKING && !file.isEmpty()) {
                        downloadMap = new HashMap<String, URL>();
                        url = new URL(baseUrl() + file);
                        downloadMap.put(file, url);
                        new DownloadFileTask().execute(downloadMap);
                        updateCount++;
                    }
                }
            }

        } catch (Exception e) {
            // Building a URL can fail here. The user gets a toast, and tasks queued before the
            // failure still run.
            Toast.makeText(_context, "Failed to download file, please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    //copies a file from the app's internal storage and optionally opens it as a pdf
    public boolean openInternalDownloadedFile(String fileName, boolean open) {
        boolean result = false;
        try {
            File f = new File(_context.getCacheDir(), fileName);
            InputStream inputStream = _context.openFileInput(fileName);
            OutputStream out = new FileOutputStream(f);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0)
                out.write(buf, 0, len);
            out.close();
            inputStream.close();
            if (open) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(f), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                _context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {

        }
        return result;
    }

    //opens a pdf from external storage if it exists
    public boolean openDownloadedFile(String url) {
        boolean opened = false;
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            File pdfFile = new File(url);
            if (pdfFile.exists()) {
                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                _context.startActivity(intent);
                opened = true;
            }
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(_context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("No PDF app found")
                    .setMessage("This file could not be opened because no pdf reader was found. Would you like to be redirected to the play store and download one?")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Opens a market link to the listing of a PDF reader app.
                            Uri marketUri = Uri.parse("market://details?id=com.adobe.reader");
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            _context.startActivity(marketIntent);
                        }
                    })
                    .setNegativeButton("no", null)
                    .show();
        }

        return opened;
    }

    private class DownloadFileTask extends AsyncTask<Map<String, URL>, Integer, Boolean> {

        /**
         * Takes the map's single entry. With more entries, only the last one iterated would be
         * fetched.
         */
        protected Boolean doInBackground(Map<String, URL>... input) {
            String filename = "";
            URL url = null;
            for (Map.Entry<String, URL> entry : input[0].entrySet()) {
                filename = entry.getKey();
                url = entry.getValue();
            }
            return download(filename, url);
        }

        /**
         * Branches on the shared _fileName, not on this task's own file. The action therefore
         * follows whatever name was set most recently.
         */
        protected void onPostExecute(Boolean result) {
            // A failure dismisses the progress dialog. The displayed flag keeps the error toast to
            // one per download call or batch.
            if (!result) {
                _progDailog.dismiss();
                if (!displayed) {
                    displayed = true;
                    Toast.makeText(_context, "Failed to download file, please see that your internet connection is active.", Toast.LENGTH_LONG).show();
                }
            } else if (_fileName.endsWith(".pdf")) {
                _progDailog.dismiss();
                if(mExternalStorageAvailable && mExternalStorageWriteable) {
                    openDownloadedFile(PATH + "/" + _fileName);
                } else {
                    openInternalDownloadedFile(_fileName,true);
                }
            } else if (_fileName.equals("version.dat")) {
                _progDailog.dismiss();
                // Updates are there when the host's copy changed after the local one was saved.
                if (lastModified < remoteLastModified) {
                    showUpdatesAvailable();
                } else {
                    new AlertDialog.Builder(_context)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Up to date")
                            .setMessage("There are no new updates available.")
                            .setPositiveButton("Ok", null)
                            .show();
                }

            } else if (_fileName.endsWith(".dat")) {
                // When a batch of, say, 12 tasks all succeed, the 12th completion brings the count
                // to 0 and shows the success dialog. After a failure the count does not reach 0.
                updateCount--;
                if (updateCount == 0) {
                    _progDailog.dismiss();
                    new AlertDialog.Builder(_context)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Up to date")
                            .setMessage("Your update was successful!")
                            .setPositiveButton("Ok", null)
                            .show();
                }
            }
        }
    }

    /**
     * Result of the most recent download call on this instance.
     */
    public boolean isSaved() {
        return _saved;
    }

    public void setSaved(boolean saved) {
        this._saved = saved;
    }

    public String getDownloadDir() {
        return _downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this._downloadDir = downloadDir;
    }
}
