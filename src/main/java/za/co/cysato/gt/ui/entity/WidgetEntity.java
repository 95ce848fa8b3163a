package za.co.cysato.gt.ui.entity;

/**
 * Holds information regarding the created widget
 */
public class WidgetEntity {

	private Item.ItemType it;
	private String itemID;
	private int widgetID;

	public Item.ItemType getIt() {
		return it;
	}

	public void setIt(Item.ItemType it) {
		this.it = it;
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
