/*
 * Mutable holder for one entry of a pickable list: a code, a display name, a favorite flag, and a
 * selection flag that starts false.
 */
package com.renletix.common.ui.custom;

public class ListPickerItem {
	
	public String itemName = "";
	
	public String itemCode = "";
	
	public boolean selected = false;
	
	public boolean isFavorite = false;

	public ListPickerItem(String itemCode, String itemName, boolean isFavorite) {

		super();

		this.itemName = itemName;
		this.itemCode = itemCode;
		this.selected = false;		
		this.isFavorite = isFavorite;
	}

}
