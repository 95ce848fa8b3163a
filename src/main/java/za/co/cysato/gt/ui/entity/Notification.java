/*
 * Holds one notification as plain mutable fields: trip and notification IDs, a name, message and
 * time as strings, and daily and alerted flags.
 */
package za.co.cysato.gt.ui.entity;

/**
 * Notification Object
 */
public class Notification {

	/**
	 * The trip link is this string alone; nothing here checks that it refers to anything.
	 */
	private String _tripID;
	private String _notificationID;
	private String _notificationName;
	private String _notificationMessage;
	/**
	 * Stored as given; no time format is parsed or checked here.
	 */
	private String _notificationTime;
	/**
	 * Both flags default to false until their setters are called.
	 */
	private boolean _daily;
	private boolean _alerted;

	public boolean isAlerted() {
		return _alerted;
	}

	public void setAlerted(boolean alerted) {
		this._alerted = alerted;
	}

	public boolean isDaily() {
		return _daily;
	}

	public void setDaily(boolean daily) {
		this._daily = daily;
	}

	public String getTripID() {
		return _tripID;
	}

	public void setTripID(String tripID) {
		this._tripID = tripID;
	}

	public String getNotificationID() {
		return _notificationID;
	}

	public void setNotificationID(String notificationID) {
		this._notificationID = notificationID;
	}

	public String getNotificationName() {
		return _notificationName;
	}

	public void setNotificationName(String notificationName) {
		this._notificationName = notificationName;
	}

	public String getNotificationMessage() {
		return _notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this._notificationMessage = notificationMessage;
	}

	public String getNotificationTime() {
		return _notificationTime;
	}

	public void setNotificationTime(String notificationTime) {
		this._notificationTime = notificationTime;
	}
}
