/*
 * An action type that holds a File, returned by getFile.
 */
package app.integrations.hue.layout.action;

import app.core.actions.base.ActionBase;

import java.io.File;

public class HueFileAction extends ActionBase {
	private File file;

	public File getFile() {
		return file;
	}
}
