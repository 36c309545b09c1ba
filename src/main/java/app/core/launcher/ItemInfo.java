/*
 * Holds one described item (name, value, parent id, size, and integer type and category codes) and
 * turns the codes into localised labels through Messages, giving the literal Unknown for codes
 * without a case.
 */
package app.core.launcher;

import app.frames.Messages;

public final class ItemInfo {

	/**
	 * Stays 0 until set, and 0 has no label case, so getCategoryLabel gives Unknown.
	 */
	private int category;
  	/**
  	 * name is the only text field the constructor leaves null.
  	 */
  	private String name, value;
  	private String parentId;
	private ActionContext bounds;
	private int type;
	private String description;
	
	public ItemInfo() {
		this.value = "";
		// The parent id reads -1 until setParentId is called.
		this.parentId = "-1";
		this.bounds = null;
		this.type = 0;
		this.description = "";
	}

	public final void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Null until setBounds builds an ActionContext from a width and height.
	 */
	public final ActionContext getBounds() {
		return bounds;
	}

	public final void setBounds(int width, int height) {
		this.bounds = new ActionContext(width, height);
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final int getCategory() {
		return category;
	}

	public final void setCategory(int category) {
		this.category = category;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getParentId() {
		return parentId;
	}

	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	/**
	 * Reads the same type code as getTypeLabel, but only codes 1 and 2 have a reference label, so
	 * types 3 and 4 and the default 0 give Unknown.
	 */
	public final String getReferenceLabel() {
		switch(type) {
			case 1:
				return Messages.getString("Values.reference_code");
				
			case 2:
				return Messages.getString("Values.reference_direct");
				
			default:
				return "Unknown";
		}
	}
	
	public final String getTypeLabel() {
		switch(type) {
			case 1:
				return Messages.getString("General.action");
				
			case 2:
				return Messages.getString("General.event");
				
			case 3:
				return Messages.getString("General.button");
				
			case 4:
				return Messages.getString("General.page");
				
			default:
				return "Unknown";
		}
	}

	public final String getCategoryLabel() {
		switch(category) {
			case 1:
				return Messages.getString("General.page");
				
			case 2:
				return Messages.getString("General.flow");
				
			case 3:
				return Messages.getString("General.global_event");
				
			default:
				return "Unknown";
		}
	}

}
