/*
 * Action type whose filePath is an ElementFilter rather than a String, returned as stored.
 */
package app.modules.system.action;

import app.core.actions.base.ActionBase;
import app.gui.values.model.ElementFilter;

public class DeleteFileAction extends ActionBase {
	private ElementFilter filePath;

	public ElementFilter getFilePath() {
		return filePath;
	}
}
