/*
 * Holds one bus or train item as plain mutable fields with getters and setters: identifiers,
 * paired from/to strings, an ETA with its units, a date, extra info, an eight-car flag and the
 * ItemType. Nothing is validated or derived: each setter stores its argument as given, and
 * toString builds a one-line dump for logging.
 */
package za.co.cysato.gt.ui.entity;

public class Item {

	/**
	 * Kept apart from _itemID and set only through its own setter; toString leaves it out, as it
	 * also leaves out _moreInfo.
	 */
	private String _notificationItemID;
	// Default fields
	private String _name;
	private String _itemID;
	private String _fromID;
	private String _toID;
	private String _fromData2;
	private String _fromData2_2;
	private String _toData2;
	private String _toData2_2;
	private String _fromData1;
	private String _fromData1_1;
	private String _toData1;
	private String _toData1_1;
	private String _eta;
	private String _etaUnits;
	private String _date;
	private String _moreInfo;
	/**
	 * Defaults to false until setHasEightCar is called. Read it back with isEightCar, since the
	 * getter and setter names do not share a stem.
	 */
	private boolean _hasEightCar;
	/**
	 * Null until set; toString then prints "itemType : null".
	 */
	private ItemType _itemType;
	
	public String getNotificationItemID() {
		return _notificationItemID;
	}

	public void setNotificationItemID(String _notificationItemID) {
		this._notificationItemID = _notificationItemID;
	}

	/**
	 * Fields print in a fixed order that differs from the declarations, with fromData1 and toData1
	 * before the _1 pair. For an item with only name "X" and type BUS, the text starts "Item [name
	 * : X,itemID : null" and ends ",hasEightCar : false,itemType : BUS]".
	 */
	public String toString(){
		return "Item [name : " + _name + 
				",itemID : " + _itemID +
				",fromID : " + _fromID +
				",toID : " + _toID +
				",fromData2 : " + _fromData2 + 
				",fromData2_2 : " + _fromData2_2 + 
				",toData2 : " + _toData2 + 
				",toData2_2 : " + _toData2_2 + 
				",fromData1 : " + _fromData1 + 
				",toData1 : " + _toData1 + 
				",fromData1_1 : " + _fromData1_1 + 
				",toData1_1 : " + _toData1_1 + 
				",eta : " + _eta +
				",etaUnits : " + _etaUnits +
				",date : " + _date +
				",hasEightCar : " + _hasEightCar +
				",itemType : " + _itemType +
				"]";
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	
	public String getFromID() {
		return _fromID;
	}

	public void setFromID(String fromID) {
		this._fromID = fromID;
	}

	public String getToID() {
		return _toID;
	}

	public void setToID(String toID) {
		this._toID = toID;
	}

	public String getItemID() {
		return _itemID;
	}
	public void setItemID(String itemID) {
		this._itemID = itemID;
	}
	public String getEtaUnits() {
		return _etaUnits;
	}
	public void setEtaUnits(String etaUnits) {
		this._etaUnits = etaUnits;
	}
	public String getFromData2() {
		return _fromData2;
	}
	public void setFromData2(String destinationFrom) {
		this._fromData2 = destinationFrom;
	}
	public String getToData2() {
		return _toData2;
	}
	public void setToData2(String destinationTo) {
		this._toData2 = destinationTo;
	}
	public String getFromData1() {
		return _fromData1;
	}
	public void setFromData1(String fromTime) {
		this._fromData1 = fromTime;
	}
	public String getToData1() {
		return _toData1;
	}
	public void setToData1(String toTime) {
		this._toData1 = toTime;
	}
	public String getEta() {
		return _eta;
	}
	public void setEta(String eta) {
		this._eta = eta;
	}
	public String getMoreInfo() {
		return _moreInfo;
	}
	public void setMoreInfo(String moreInfo) {
		this._moreInfo = moreInfo;
	}
	public ItemType getItemType() {
		return _itemType;
	}
	public void setItemType(ItemType itemType) {
		this._itemType = itemType;
	}

	public String getFromData1_1() {
		return _fromData1_1;
	}

	public void setFromData1_1(String _fromData1_1) {
		this._fromData1_1 = _fromData1_1;
	}

	public String getToData1_1() {
		return _toData1_1;
	}

	public void setToData1_1(String _toData1_1) {
		this._toData1_1 = _toData1_1;
	}

	public String getFromData2_2() {
		return _fromData2_2;
	}

	public void setFromData2_2(String _fromData2_2) {
		this._fromData2_2 = _fromData2_2;
	}

	public String getToData2_2() {
		return _toData2_2;
	}
	
	public void setToData2_2(String _toData2_2) {
		this._toData2_2 = _toData2_2;
	}

	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		this._date = date;
	}

	public boolean isEightCar() {
		return _hasEightCar;
	}

	public void setHasEightCar(boolean _hasEightCar) {
		this._hasEightCar = _hasEightCar;
	}

	/**
	 * Item Type
	 */
	public static enum ItemType{
		/**
		 * Two constants; WidgetEntity stores this same enum to record the kind of item it refers
		 * to.
		 */
		BUS,
		TRAIN
	}
}
