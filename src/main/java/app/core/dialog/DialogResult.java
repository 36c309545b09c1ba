/*
 * Immutable pair of a dialog id and a response text, produced by MessageDialog when it shows a
 * list of buttons.
 */
package app.core.dialog;

import java.util.UUID;

public final class DialogResult {
	
	private String id = UUID.randomUUID().toString();
	private String response = "";
	
	public DialogResult(String id, String response) {
		this.id = id;
		this.response = response;
	}
	
	public final String getId() {
		return id;
	}
	
	public final String getResponse() {
		return response;
	}
	
}
