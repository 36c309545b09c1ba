/*
 * Action type carrying one String, keyId, handed out as stored by its getter.
 */
package app.modules.keyboard.action;

import app.core.actions.base.ActionBase;

public class KeyGroupEnd extends ActionBase {
	private String keyId;

	public String getKeyId() {
		return keyId;
	}
}
