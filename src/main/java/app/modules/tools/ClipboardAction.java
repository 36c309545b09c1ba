package app.modules.tools;

import app.core.actions.base.ActionBase;

/**
 * Its mode is also its type: 2 = the clipboard gets a file.
 */
public class ClipboardAction extends ActionBase {
	private int mode;
	private String filePath;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getType() {
		return mode;
	}

	public String getFilePath() {
		return filePath;
	}
}
