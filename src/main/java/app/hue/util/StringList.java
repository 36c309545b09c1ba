/*
 * Wraps a string list passed in at construction and returns that same list object from getItems.
 */
package app.hue.util;

import java.util.ArrayList;

public class StringList {
	private ArrayList<String> items = new ArrayList<String>();
	
	public StringList(ArrayList<String> items) {
		this.items = items;
	}
	
	public final ArrayList<String> getItems() {
		return items;
	}
}
