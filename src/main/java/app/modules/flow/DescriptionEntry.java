/*
 * Action type that carries one filePath String and returns it as stored.
 */
package app.modules.flow;

import app.core.actions.base.ActionBase;

public class DescriptionEntry extends ActionBase {
	private String filePath;

	public String getFilePath() {
		return filePath;
	}
}
