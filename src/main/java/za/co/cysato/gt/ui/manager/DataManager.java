/*
 * Stores and reads the app's saved trips, notifications, bus route URLs, settings, widget bindings
 * and guide history in one local SQLite database. Each public method opens a writable handle
 * through the nested helper, runs one query, insert, update or delete, and closes the helper in a
 * finally block, so no handle is kept between calls. Errors are logged and not thrown, so on
 * failure callers get false, null, an empty string, an empty list or the default theme. Trip
 * inserts and deletes and widget inserts and deletes call a listener kept in a static field that
 * all instances share. The helper creates every table when the database is first created; on a
 * version upgrade it re-runs the create statements, resets the what's-new flag and empties a
 * downloads folder on external storage.
 */
package za.co.cysato.gt.ui.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import za.co.cysato.gt.ui.entity.GuideEntity;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Item.ItemType;
import za.co.cysato.gt.ui.entity.Notification;
import za.co.cysato.gt.ui.entity.Theme;
import za.co.cysato.gt.ui.entity.WidgetEntity;
import za.co.cysato.gt.ui.listenerinterface.DataListener;

/**
 * Handles the app's SQLite database
 * 
 */
public class DataManager {

	/**
	 * Static, so the listener from the latest constructor call that passed a non-null one is used
	 * by every instance, including instances built with a null listener.
	 */
	private static DataListener _listener;
	private static final String TAG = DataManager.class.getSimpleName();
	private static final String DATABASE_NAME = "GTB";
	private static final String DATABASE_TABLE_TRIPS = "Trips";

	private static final String DATABASE_TABLE_NOTIFICAIONS = "Notifications";
	private static final String DATABASE_TABLE_SAVED_BUS_ROUTES = "Busses";
	private static final String DATABASE_TABLE_SETTINGS = "Settings";
	private static final String DATABASE_TABLE_WIDGET = "Widget";
	private static final String DATABASE_TABLE_GUIDE_HISTORY = "GuideHistory";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
	 * time a handle is opened. The steps in onUpgrade then run again: the create statements, the
	 * what's-new reset and the folder cleanup.
	 */
	private static final int DATABASE_VERSION = 54;

	/**
	 * Every create statement uses "if not exists", so onUpgrade can run them against a database
	 * that already has the tables without failing and without touching existing rows.
	 */
	private static final String TOPIC_TABLE_CREATE = "create table if not exists Topic(name varchar(50),description varchar(500),topicID varchar(50));";

	/**
	 * The type column holds 0 for a train trip and 1 for any other item type, as written by
	 * insertTrip and read back by getAllTrips and getTripByID.
	 */
	private static final String TRIPS_TABLE_CREATE = " create table if not exists Trips(" + "tripID varchar(50), "
			+ "startDataID varchar(50), " + "startData1 varchar(50), " + "startData2 varchar(50), "
			+ "endDataID varchar(50), " + "endData1 varchar(50), " + "endData2 varchar(50), "
			+ "extraInfo varchar(50), " + "type int);";

	private static final String ROUTE_PLANNER_TABLE_CREATE = " create table if not exists RoutePlanner("
			+ "name varchar(150), " + "tripID varchar(50), " + "startDataID varchar(50), "
			+ "startData1 varchar(50), " + "startData2 varchar(50), " + "endDataID varchar(50), "
			+ "endData1 varchar(50), " + "endData2 varchar(50), " + "extraInfo varchar(50), "
			+ "date varchar(50)," + "type int);";

	private static final String NOTIFICATIONS_TABLE_CREATE = "create table if not exists Notifications("
			+ "notificationID varchar(150)," + "notificationName varchar(50)," + "notificationMessage varchar(200),"
			+ "notificationTime varchar(20)," + "isAlerted integer," + "isDaily integer);";

	private static final String BUS_ROUTE_TABLE_CREATE = "create table if not exists Busses(" + "busRouteID varchar(50),"
			+ "busRouteURL varchar(200));";

	/**
	 * Settings is meant to hold the single row seeded in onCreate. The update methods have no
	 * where clause, so they change every row, and the readers loop to the last row or accept any
	 * matching row.
	 */
	private static final String SETTINGS_TABLE_CREATE = "create table if not exists Settings(" + "acceptedDisclaimer integer,"
			+ "seenWhatsNew integer," + "theme integer," + "tripID varchar(50));";

	/**
	 * itemType holds the ItemType.toString() text, which getSavedWidgets compares against each
	 * enum constant when it reads the row back.
	 */
	private static final String WIDGET_TABLE_CREATE = "create table if not exists Widget(" + "tripID varchar(50),"
			+ "itemType varchar(50)," + "widgetID varchar(50));";

	private static final String GUIDE_HISTORY_TABLE_CREATE = "create table if not exists GuideHistory(" + "id varchar(50),"
			+ "lat varchar(250)," + "lng varchar(250)," + "name varchar(500));";

	private final Context _context;
	private DatabaseHelper _dbHelper;
	private SQLiteDatabase _db;

	/**
	 * The listener is replaced only when non-null, so passing null leaves in place whatever
	 * listener an earlier instance registered.
	 */
	public DataManager(Context ctx, DataListener listener) {
		this._context = ctx;
		this._dbHelper = new DatabaseHelper(_context);

		if (listener != null) {
			_listener = listener;
		}
	}

	/**
	 * A failure is logged and swallowed, leaving _db at its previous value (null on the first
	 * call). The caller's next use of _db then fails inside its own try block and is logged there.
	 */
	private DataManager open() throws SQLException {
		try {
			_db = _dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(TAG, "ERROR OCCURRED", e);
		}
		return this;
	}

	/**
	 * Closes the helper's database, so each public method pairs one open with one close. _db is
	 * not cleared and must not be used again until open runs.
	 */
	private void close() {
		_dbHelper.close();
	}

	/**
	 * Inserts the given trip
	 * 
	 * @param item
	 */
	public void insertTrip(Item item) {
		// Set only after insert returns, so the listener is told only when no exception was
		// thrown. SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing,
		// and that case still counts as a change here.
		boolean update = false;
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("tripID", item.getItemID());
			values.put("startDataID", item.getFromID());
			values.put("startData1", item.getFromData1());
			values.put("startData2", item.getFromData2());
			values.put("endDataID", item.getToID());
			values.put("endData1", item.getToData1());
			values.put("endData2", item.getToData2());
			values.put("extraInfo", item.getMoreInfo());
			// Any type other than TRAIN is stored as 1 and comes back as BUS when read.
			values.put("type", (item.getItemType() == ItemType.TRAIN ? 0 : 1));
			// The table has no key, so inserting the same trip twice stores two rows; tripExists
			// is the check for an ID already being present.
			_db.insert(DATABASE_TABLE_TRIPS, null, values);
			update = true;
		} catch (Exception e) {
			Log.e(TAG, "ERROR OCCURRED", e);
		} finally {
			if (update) {
				onDataChanged();
			}
			close();
		}
	}

	/**
	 * Deletes the given trips
	 * 
	 * @param tripID
	 * @return true if success else false
	 */
	public boolean deleteTrip(String tripID) {
		boolean delete = false;
		open();
		try {
			// delete returns the number of rows removed. Every row with this ID goes, and zero
			// matches gives false with no listener call.
			delete = _db.delete(DATABASE_TABLE_TRIPS, "tripID = ?", new String[] { tripID }) > 0;
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (delete) {
				onDataChanged();
			}
			close();
		}
		return delete;
	}

	/**
	 * Checks if a trip already exists
	 * 
	 * @param tripID
	 * @return true if exists else false
	 * @throws SQLException
	 */
	public boolean tripExists(String tripID) throws SQLException {
		boolean exists = false;
		Cursor mCursor = null;
		this.open();
		try {
			// Any returned row sets exists. An empty result, or an error logged by the catch,
			// leaves it false.
			mCursor = _db.query(true, DATABASE_TABLE_TRIPS, new String[] { "tripID" }, "tripID = ?",
					new String[] { tripID }, null, null, null, null);
			while (mCursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return exists;
	}

	/**
	 * Get all the saved trips
	 * 
	 * @return list of saved trips
	 */
	public List<Item> getAllTrips() {
		Cursor mCursor = null;
		List<Item> itemList = new LinkedList<Item>();
		this.open();
		try {
			// The distinct flag folds identical rows into one. For example, a trip inserted twice
			// with the same values appears once in the list.
			mCursor = _db.query(true, DATABASE_TABLE_TRIPS, new String[] { "tripID", "startDataID",
					"startData1", "startData2", "endDataID", "endData1",
					"endData2", "extraInfo", "type", }, null, null, null, null, null, null);
			while (mCursor.moveToNext()) {
				Item item = new Item();
				item.setItemID(mCursor.getString(0));
				item.setFromID(mCursor.getString(1));
				item.setFromData1(mCursor.getString(2));
				item.setFromData2(mCursor.getString(3));
				item.setToID(mCursor.getString(4));
				item.setToData1(mCursor.getString(5));
				item.setToData2(mCursor.getString(6));
				item.setMoreInfo(mCursor.getString(7));
				item.setItemType(mCursor.getInt(8) == 0 ? ItemType.TRAIN : ItemType.BUS);
				itemList.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return itemList;
	}

	/**
	 * Fetches an entity by its trip ID
	 * 
	 * @param id
	 * @return Trip entity
	 */
	public Item getTripByID(String id) {
		Cursor mCursor = null;
		Item item = null;
		this.open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_TRIPS, new String[] { "tripID", "startDataID",
					"startData1", "startData2", "endDataID", "endData1",
					"endData2", "extraInfo", "type" }, "tripID = ?", new String[] { id },
					null, null, null, null);
			// When several rows share the ID but differ in other columns, each pass overwrites
			// item, so the last row wins. No match returns null.
			while (mCursor.moveToNext()) {
				item = new Item();
				item.setItemID(mCursor.getString(0));
				item.setFromID(mCursor.getString(1));
				item.setFromData1(mCursor.getString(2));
				item.setFromData2(mCursor.getString(3));
				item.setToID(mCursor.getString(4));
				item.setToData1(mCursor.getString(5));
				item.setToData2(mCursor.getString(6));
				item.setMoreInfo(mCursor.getString(7));
				item.setItemType(mCursor.getInt(8) == 0 ? ItemType.TRAIN : ItemType.BUS);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return item;
	}

	/**
	 * Inserts notification into DB
	 * 
	 * @param notification
	 */
	public void insertNotification(Notification notification) {
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("notificationID", notification.getNotificationID());
			values.put("notificationName", notification.getNotificationName());
			values.put("notificationMessage", notification.getNotificationMessage());
			values.put("notificationTime", notification.getNotificationTime());
			// Booleans are stored as 1 or 0; the readers treat any value above 0 as true.
			values.put("isDaily", (notification.isDaily() ? 1 : 0));
			values.put("isAlerted", (notification.isAlerted() ? 1 : 0));
			Log.d(TAG, "NOTIFICATION INSERT[" + values.toString() + "]");
			_db.insert(DATABASE_TABLE_NOTIFICAIONS, null, values);
		} catch (Exception e) {
			Log.e(TAG, "ERROR OCCURRED", e);
		} finally {
			close();
		}
	}

	/**
	 * Deletes the given notification
	 * 
	 * @param notificationID
	 * @return true if success else false
	 */
	public boolean deleteNotification(String notificationID) {
		boolean delete = false;
		open();
		try {
			// Unlike deleteTrip, this does not notify the listener.
			delete = _db.delete(DATABASE_TABLE_NOTIFICAIONS, "notificationID = ?", new String[] { notificationID }) > 0;
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
		return delete;
	}

	/**
	 * Checks if a notification already exists
	 * 
	 * @param notificationID
	 * @return true if exists else false
	 * @throws SQLException
	 */
	public boolean notificationExists(String notificationID) throws SQLException {
		boolean exists = false;
		Cursor mCursor = null;
		open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_NOTIFICAIONS, new String[] { "notificationID" }, "notificationID = ?",
					new String[] { notificationID }, null, null, null, null);
			while (mCursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return exists;
	}

	/**
	 * Fetches a notification entity by its ID
	 * 
	 * @param id
	 * @return Notification entity
	 */
	public Notification getGetNotificationById(String id) {
		// Same columns, filter and row choice as getNotificationByID. The last matching row wins,
		// and null means no match or an error.
		Cursor mCursor = null;
		Notification not = null;
		open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_NOTIFICAIONS, new String[] { "notificationID",
					"notificationName", "notificationMessage", "notificationTime",
					"isDaily", "isAlerted" }, "notificationID = ?", new String[] { id },
					null, null, null, null);
			while (mCursor.moveToNext()) {
				not = new Notification();
				not.setNotificationID(mCursor.getString(0));
				not.setNotificationName(mCursor.getString(1));
				not.setNotificationMessage(mCursor.getString(2));
				not.setNotificationTime(mCursor.getString(3));
				// Any positive stored value maps to true, so 1 and 2 both read as daily.
				not.setDaily(mCursor.getInt(4) > 0 ? true : false);
				not.setAlerted(mCursor.getInt(5) > 0 ? true : false);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return not;
	}

	/**
	 * Gets all the saved notifications
	 * 
	 * @return list of notifications
	 */
	public List<Notification> getAllNotifications() {
		Cursor mCursor = null;
		// Returned empty, not null, when the table is empty or the query fails.
		List<Notification> notLsit = new LinkedList<Notification>();
		open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_NOTIFICAIONS, new String[] { "notificationID",
					"notificationName", "notificationMessage", "notificationTime",
					"isDaily", "isAlerted" }, null, null, null, null, null, null);
			while (mCursor.moveToNext()) {
				Notification not = new Notification();
				not.setNotificationID(mCursor.getString(0));
				not.setNotificationName(mCursor.getString(1));
				not.setNotificationMessage(mCursor.getString(2));
				not.setNotificationTime(mCursor.getString(3));
				not.setDaily(mCursor.getInt(4) > 0 ? true : false);
				not.setAlerted(mCursor.getInt(5) > 0 ? true : false);
				notLsit.add(not);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return notLsit;
	}

	/**
	 * Updates the alert status
	 * 
	 * @param notificationID
	 * @param alerted
	 */
	public void updateNotificationAlert(String notificationID, int alerted) {
		open();
		try {
			// alerted is an int placed straight into the SQL text, while the ID is bound as a
			// parameter. Any int is accepted, but readers differ: a stored 2 reads as alerted in
			// getNotificationByID, yet getNotificationByAlerted matches only exactly 1 and leaves
			// that row out.
			String query = "update " + DATABASE_TABLE_NOTIFICAIONS + " set isAlerted = "
					+ alerted + " where notificationID = ?";
			_db.execSQL(query, new Object[] { notificationID });
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
	}

	/**
	 * Fetches a notification entity by its ID
	 * 
	 * @param notificationID
	 * @return Notification entity
	 */
	public Notification getNotificationByID(String notificationID) {
		Cursor mCursor = null;
		// Stays null when no row matches or the query throws.
		Notification notifi = null;
		open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_NOTIFICAIONS, new String[] { "notificationID",
					"notificationName", "notificationMessage", "notificationTime",
					"isDaily", "isAlerted" }, "notificationID = ?", new String[] { notificationID }, null, null,
					null, null);
			while (mCursor.moveToNext()) {
				notifi = new Notification();
				notifi.setNotificationID(mCursor.getString(0));
				notifi.setNotificationName(mCursor.getString(1));
				notifi.setNotificationMessage(mCursor.getString(2));
				notifi.setNotificationTime(mCursor.getString(3));
				notifi.setDaily(mCursor.getInt(4) > 0 ? true : false);
				notifi.setAlerted(mCursor.getInt(5) > 0 ? true : false);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return notifi;
	}

	/**
	 * Fetches a notification entity by its alerted status
	 * 
	 * @return List<Notification>
	 */
	public List<Notification> getNotificationByAlerted() {
		Cursor mCursor = null;
		List<Notification> nots = new LinkedList<Notification>();
		open();
		try {
			// Filters on exactly 1, not on any positive value as the boolean readers do.
			mCursor = _db.query(true, DATABASE_TABLE_NOTIFICAIONS, new String[] { "notificationID",
					"notificationName", "notificationMessage", "notificationTime",
					"isDaily", "isAlerted" }, "isAlerted = 1", null, null, null, null, null);
			while (mCursor.moveToNext()) {
				Notification noti = new Notification();
				noti.setNotificationID(mCursor.getString(0));
				noti.setNotificationName(mCursor.getString(1));
				noti.setNotificationMessage(mCursor.getString(2));
				noti.setNotificationTime(mCursor.getString(3));
				noti.setDaily(mCursor.getInt(4) > 0 ? true : false);
				noti.setAlerted(mCursor.getInt(5) > 0 ? true : false);
				nots.add(noti);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return nots;
	}

	/**
	 * Called from finally blocks only after a write succeeded. With no listener ever registered it
	 * does nothing.
	 */
	private void onDataChanged() {
		if (_listener != null) {
			_listener.onDataUpdated();
		}
	}

	/**
	 * Inserts Bus Route into DB
	 * 
	 * @param id
	 * @param url
	 */
	public void insertBusRoute(String id, String url) {
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("busRouteID", id);
			values.put("busRouteURL", url);
			// There is no key here either, so repeated inserts of one ID add rows. getBusRouteByID
			// returns the URL of the last row it reads.
			_db.insert(DATABASE_TABLE_SAVED_BUS_ROUTES, null, values);
		} catch (Exception e) {
			Log.e(TAG, "ERROR OCCURRED", e);
		} finally {
			close();
		}
	}

	/**
	 * Deletes the Bus route according to id
	 * 
	 * @param id
	 * @return true if success else false
	 */
	public boolean deleteBusRoute(String id) {
		boolean delete = false;
		open();
		try {
			// Removes every row with this ID, and does not notify the listener.
			delete = _db.delete(DATABASE_TABLE_SAVED_BUS_ROUTES, "busRouteID = ?", new String[] { id }) > 0;
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
		return delete;
	}

	/**
	 * Gets the Bus route URL
	 * 
	 * @param id
	 * @return url as {@link String}
	 */
	public String getBusRouteByID(String id) {
		// An empty string, not null, is returned when no row matches or the query fails.
		String url = "";
		Cursor mCursor = null;
		this.open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_SAVED_BUS_ROUTES, new String[] { "busRouteURL" }, "busRouteID = ?",
					new String[] { id }, null, null, null, null);
			while (mCursor.moveToNext()) {
				url = mCursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return url;
	}

	/**
	 * Checks if user has accepted the disclaimer
	 * 
	 * @return true when disclaimer has been accepted
	 */
	public boolean disclaimerAccepted() throws SQLException {
		boolean exists = false;
		Cursor mCursor = null;
		this.open();
		try {
			// True if any Settings row has 1. The seeded row stores the text "0", which the
			// integer column converts to 0, so a new database reports false.
			mCursor = _db.query(true, DATABASE_TABLE_SETTINGS, new String[] { "acceptedDisclaimer" }, "acceptedDisclaimer = 1",
					null, null, null, null, null);
			while (mCursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return exists;
	}

	/**
	 * Saves whether the user has accepted the disclaimer
	 * 
	 * @param isSelected
	 */
	public void updateDisclaimerSelected(boolean isSelected) {
		open();
		try {
			// There is no where clause, so every Settings row is updated.
			String query = "update " + DATABASE_TABLE_SETTINGS + " set acceptedDisclaimer = " + (isSelected ? 1 : 0);
			_db.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
	}

	/**
	 * Checks if whats new has been shown already
	 * 
	 * @return true when whats new has been shown
	 * @throws SQLException
	 */
	public boolean whatsNew() throws SQLException {
		boolean exists = false;
		Cursor mCursor = null;
		this.open();
		try {
			// Same pattern as disclaimerAccepted: true only once some row holds 1, which
			// updateWhatsNew(true) sets and an upgrade resets.
			mCursor = _db.query(true, DATABASE_TABLE_SETTINGS, new String[] { "seenWhatsNew" }, "seenWhatsNew = 1", null,
					null, null, null, null);
			while (mCursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return exists;
	}

	/**
	 * Updates if whats new has been shown
	 * 
	 * @param isSelected
	 */
	public void updateWhatsNew(boolean isSelected) {
		open();
		try {
			String query = "update " + DATABASE_TABLE_SETTINGS + " set seenWhatsNew = " + (isSelected ? 1 : 0);
			_db.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
	}

	/**
	 * Sets the user theme selection
	 * 
	 * @param theme
	 */
	public void setTheme(Theme theme) {
		open();
		try {
			// The theme column is declared integer but receives the enum name as quoted text.
			// Non-numeric text keeps its text form, so getTheme can compare it with each
			// constant's name.
			String query = "update " + DATABASE_TABLE_SETTINGS + " set theme = '" + theme.name() + "'";
			_db.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
	}

	/**
	 * Gets the user theme selection
	 * 
	 * @return the saved theme, {@link Theme#DARK} if none matches
	 */
	public Theme getTheme() {
		// The seeded row holds 0, which no enum name equals, so DARK is returned until setTheme
		// has run.
		Theme t = Theme.DARK;
		Cursor mCursor = null;
		this.open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_SETTINGS, new String[] { "theme" }, null, null, null, null, null, null);
			while (mCursor.moveToNext()) {
				String themeString = mCursor.getString(0);
				for (Theme theme : Theme.values()) {
					// A null theme value throws here. The error is logged, and t keeps DARK or the
					// last match.
					if (themeString.equals(theme.name())) {
						t = theme;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return t;
	}

	/**
	 * Gets default selected train route
	 * 
	 * @return trip id as {@link String}
	 */
	public String getDefaultSelectedTrip() {
		// The seeded row stores an empty tripID, so an empty string means no default has been
		// chosen, no row exists, or the query failed.
		String tripID = "";
		Cursor mCursor = null;
		this.open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_SETTINGS, new String[] { "tripID" }, null, null, null, null, null, null);
			while (mCursor.moveToNext()) {
				tripID = mCursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return tripID;
	}

	/**
	 * Updates the default trip ID
	 * 
	 * @param id
	 */
	public void updateDefaultTripID(String id) {
		open();
		try {
			// The ID is bound as a parameter, and without a where clause every Settings row gets
			// it.
			String query = "update " + DATABASE_TABLE_SETTINGS + " set tripID = ?";
			_db.execSQL(query, new Object[] { id });
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
	}

	/**
	 * Saves the trip a widget is bound to
	 * 
	 * @param we
	 */
	public void saveWidgetData(WidgetEntity we) {
		// As in insertTrip, the listener is told only if insert returned without throwing.
		boolean update = false;
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("tripID", we.getItemID());
			// The widget ID goes into a varchar column; getSavedWidgets reads it back with getInt,
			// which parses the stored text.
			values.put("widgetID", we.getWidgetID());
			values.put("itemType", we.getItemType().toString());
			_db.insert(DATABASE_TABLE_WIDGET, null, values);
			update = true;
		} catch (Exception e) {
			Log.e(TAG, "ERROR OCCURRED", e);
		} finally {
			if (update) {
				onDataChanged();
			}
			close();
		}
	}

	/**
	 * Gets all the saved widgets
	 * 
	 * @return list of widget entities
	 */
	public ArrayList<WidgetEntity> getSavedWidgets() {
		Cursor mCursor = null;
		ArrayList<WidgetEntity> weList = new ArrayList<WidgetEntity>();
		this.open();
		try {
			mCursor = _db.query(true, DATABASE_TABLE_WIDGET, new String[] { "tripID", "widgetID", "itemType" }, null, null,
					null, null, null, null);
			while (mCursor.moveToNext()) {
				WidgetEntity we = new WidgetEntity();
				we.setItemID(mCursor.getString(0));
				we.setWidgetID(mCursor.getInt(1));
				// When no ItemType's text matches the stored value, the entity keeps whatever type
				// WidgetEntity starts with.
				for (ItemType it : ItemType.values()) {
					if (it.toString().equals(mCursor.getString(2))) {
						we.setItemType(it);
					}
				}
				weList.add(we);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return weList;
	}

	/**
	 * Deletes the widgets bound to the given trip
	 * 
	 * @param tripID
	 * @return true if success else false
	 */
	public boolean deleteWidget(String tripID) {
		boolean delete = false;
		open();
		try {
			// Matches on trip, not widget ID, so every widget bound to this trip is removed in one
			// call.
			delete = _db.delete(DATABASE_TABLE_WIDGET, "tripID = ?", new String[] { tripID }) > 0;
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (delete) {
				onDataChanged();
			}
			close();
		}
		return delete;
	}

	/**
	 * Inserts a guide history entry
	 * 
	 * @param guideEntity
	 */
	public void insertGuideHistory(GuideEntity guideEntity) {
		try {
			open();
			ContentValues values = new ContentValues();
			// No key on id, so callers check histroyExists first to keep an entry from being
			// stored twice.
			values.put("id", guideEntity.getId());
			values.put("name", guideEntity.getName());
			values.put("lat", guideEntity.getLat());
			values.put("lng", guideEntity.getLng());
			_db.insert(DATABASE_TABLE_GUIDE_HISTORY, null, values);
		} catch (Exception e) {
			Log.e(TAG, "ERROR OCCURRED", e);
		} finally {
			close();
		}
	}

	/**
	 * Gets all the guide history entries
	 * 
	 * @return list of guide entities
	 */
	public List<GuideEntity> getGuideHistory() {
		Cursor mCursor = null;
		List<GuideEntity> history = new LinkedList<GuideEntity>();
		this.open();
		try {
			// The distinct flag folds identical entries into one, and rows come back in no
			// particular order because no orderBy is given.
			mCursor = _db.query(true, DATABASE_TABLE_GUIDE_HISTORY, new String[] { "id", "name", "lat", "lng" }, null, null,
					null, null, null, null);
			while (mCursor.moveToNext()) {
				GuideEntity entity = new GuideEntity();
				entity.setId(mCursor.getString(0));
				entity.setName(mCursor.getString(1));
				entity.setLat(mCursor.getString(2));
				entity.setLng(mCursor.getString(3));
				history.add(entity);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return history;
	}
	
	/**
	 * Checks if a guide history entry already exists
	 * 
	 * @param id
	 * @return true if exists else false
	 */
	public boolean histroyExists(String id) throws SQLException {
		boolean exists = false;
		Cursor mCursor = null;
		this.open();
		try {
			// Any row with this id sets exists; an empty result or a logged error leaves false.
			mCursor = _db.query(true, DATABASE_TABLE_GUIDE_HISTORY, new String[] { "id" }, "id = ?", new String[] { id },
					null, null, null, null);
			while (mCursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.moveToFirst();
				mCursor.close();
			}
			this.close();
		}
		return exists;
	}
	
	/**
	 * Deletes the given guide
	 * 
	 * @param id
	 * @return true if success else false
	 */
	public boolean deleteGuideHistory(String id) {
		boolean delete = false;
		open();
		try {
			// Removes every row with this id and does not notify the listener.
			delete = _db.delete(DATABASE_TABLE_GUIDE_HISTORY, "id = ?", new String[] { id }) > 0;
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		} finally {
			close();
		}
		return delete;
	}

	/**
	 * Opens the database by name and version. It is static, so it reaches the outer class only
	 * through the static constants and the context passed in.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private Context _context;

		DatabaseHelper(Context c) {
			// A null cursor factory makes the database use its default cursor type.
			super(c, DATABASE_NAME, null, DATABASE_VERSION);
			this._context = c;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; onUpgrade repeats the same create
			// statements later.
			db.execSQL(TRIPS_TABLE_CREATE);
			db.execSQL(ROUTE_PLANNER_TABLE_CREATE);
			db.execSQL(NOTIFICATIONS_TABLE_CREATE);
			db.execSQL(BUS_ROUTE_TABLE_CREATE);
			db.execSQL(SETTINGS_TABLE_CREATE);
			db.execSQL(WIDGET_TABLE_CREATE);
			db.execSQL(TOPIC_TABLE_CREATE);
			db.execSQL(GUIDE_HISTORY_TABLE_CREATE);

			// Seeds the one Settings row that every update method changes; an update run against
			// an empty Settings table would change nothing.
			try {
				ContentValues cv = new ContentValues();
				cv.put("acceptedDisclaimer", "0");
				cv.put("seenWhatsNew", "0");
				cv.put("theme", "0");
				cv.put("tripID", "");
				db.insert(DATABASE_TABLE_SETTINGS, null, cv);
			} catch (Exception e) {
				Log.e(TAG, "ERROR OCCURRED", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs on every version increase whatever oldVersion is. Re-running the create
			// statements adds missing tables but changes no columns of existing ones.
			db.execSQL(TRIPS_TABLE_CREATE);
			db.execSQL(ROUTE_PLANNER_TABLE_CREATE);
			db.execSQL(NOTIFICATIONS_TABLE_CREATE);
			db.execSQL(BUS_ROUTE_TABLE_CREATE);
			db.execSQL(SETTINGS_TABLE_CREATE);
			db.execSQL(WIDGET_TABLE_CREATE);
			db.execSQL(TOPIC_TABLE_CREATE);
			db.execSQL(GUIDE_HISTORY_TABLE_CREATE);
			try {
				AppPreferences pref = new AppPreferences(_context);
				pref.savePreference("useBusTracking", "true");
				ContentValues cv = new ContentValues();
				// Resets seenWhatsNew on every Settings row, so whatsNew returns false after each
				// upgrade.
				cv.put("seenWhatsNew", "0");
				db.update(DATABASE_TABLE_SETTINGS, cv, null, null);

				// The folder path is built from the external storage root plus fixed folder names.
				String savePath = Environment.getExternalStorageDirectory() + File.separator + "Gautrain" + File.separator
						+ "downloads" + File.separator + "times";
				File tmpFile = new File(savePath);
				// Only direct children are deleted. The return value of delete is ignored, so a
				// child that cannot be removed, such as a non-empty subfolder, is skipped without
				// notice.
				if (tmpFile.isDirectory()) {
					String[] children = tmpFile.list();
					for (int i = 0; i < children.length; i++) {
						new File(tmpFile, children[i]).delete();
					}
				}
			} catch (Exception e) {
				// Logged only. The tables were created before this block, so the upgrade still
				// completes when these steps fail.
				Log.e(TAG, "ERROR OCCURRED", e);
			}
		}
	}
}
