/*
 * Holds a flow's fields, each written through its own setter with no check; any field never set
 * stays null, or 0 for orderNr.
 */
package app.plugins;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A plug-in's flow, filled from its positional definition by ActionUtils.applyFlowFields.
 */
public class PluginFlow {
	private String id;
	private String name;
	private int orderNr;
	private String description;
	private String guideUrl;
	private ArrayList<String> notes;
	private String linkTag;
	private JSONArray faqs;
	private String appVersion;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderNr(int orderNr) {
		this.orderNr = orderNr;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}

	/**
	 * The list and the faqs array are stored as passed, not copied, so later changes by the caller
	 * show through.
	 */
	public void setNotes(ArrayList<String> notes) {
		this.notes = notes;
	}

	public void setLinkTag(String linkTag) {
		this.linkTag = linkTag;
	}

	public void setFaqs(JSONArray faqs) {
		this.faqs = faqs;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
