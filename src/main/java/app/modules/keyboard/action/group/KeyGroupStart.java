/*
 * Action type carrying one String, groupId, handed out as stored by its getter.
 */
package app.modules.keyboard.action.group;

import app.core.actions.base.ActionBase;

public class KeyGroupStart extends ActionBase {
	private String groupId;

	public String getGroupId() {
		return groupId;
	}
}
