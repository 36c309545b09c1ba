/*
 * Action type that carries one filePath String and returns it as stored.
 */
package app.modules.media.action;

import app.core.actions.base.ActionBase;

public class LoadImageAction extends ActionBase {
	private String filePath;

	public String getFilePath() {
		return filePath;
	}
}
