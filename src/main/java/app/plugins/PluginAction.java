/*
 * Holds the descriptive fields of a plugin-defined action: identity, ordering, category, two
 * colours, type, parameter and note lists, format strings and two JSON line arrays. Each field is
 * written only through a plain setter that stores its argument as given, with no checks. Hold
 * readiness has no field of its own; isOnHoldEnabled answers from ActionBase.isHoldable.
 */
package app.plugins;

import app.core.actions.base.ActionBase;

import java.awt.Color;
import java.util.ArrayList;

/**
 * An action a plug-in defines, filled from its positional definition by
 * ActionUtils.applyActionFields.
 */
public class PluginAction extends ActionBase {
	private String id;
	private String name;
	private String title;
	private String description;
	private int orderNr;
	private String category;
	/**
	 * java.awt.Color here, not the JavaFX colour class that Plugin uses.
	 */
	private Color fillColor;
	private Color strokeColor;
	private String type;
	private ArrayList<PluginData> params;
	private ArrayList<PluginEntry> notes;
	private String appVersion;
	private String guideUrl;
	private String onholdFormat;
	private String multilineFormat;
	private String linesActionJsonArray;
	private String linesOnholdJsonArray;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrderNr(int orderNr) {
		this.orderNr = orderNr;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to it show through here.
	 */
	public void setParams(ArrayList<PluginData> params) {
		this.params = params;
	}

	public void setNotes(ArrayList<PluginEntry> notes) {
		this.notes = notes;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}

	public void setOnholdFormat(String onholdFormat) {
		this.onholdFormat = onholdFormat;
	}

	public void setMultilineFormat(String multilineFormat) {
		this.multilineFormat = multilineFormat;
	}

	/**
	 * Kept as raw text; nothing in this class parses or checks the JSON.
	 */
	public void setLinesActionJsonArray(String linesActionJsonArray) {
		this.linesActionJsonArray = linesActionJsonArray;
	}

	public void setLinesOnholdJsonArray(String linesOnholdJsonArray) {
		this.linesOnholdJsonArray = linesOnholdJsonArray;
	}

	/**
	 * Whether the action may run while its button is held (kIsOnHoldReady).
	 */
	public boolean isOnHoldEnabled() {
		return isHoldable();
	}
}
