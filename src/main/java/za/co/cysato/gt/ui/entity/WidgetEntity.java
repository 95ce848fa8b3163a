/*
 * Links an app widget ID to the item it refers to, by item type and item ID.
 */
package za.co.cysato.gt.ui.entity;

/**
 * Holds information regarding the created widget
 */
public class WidgetEntity {

	private Item.ItemType itemType;
	private String itemID;
	/**
	 * A plain int, so it reads 0 until set; the other two fields read null until set.
	 */
	private int widgetID;

	public Item.ItemType getItemType() {
		return itemType;
	}

	public void setItemType(Item.ItemType itemType) {
		this.itemType = itemType;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public int getWidgetID() {
		return widgetID;
	}

	public void setWidgetID(int widgetID) {
		this.widgetID = widgetID;
	}
}
