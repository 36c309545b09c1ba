/*
 * Action type that carries one File and returns it as stored.
 */
package app.modules.media.action;

import app.core.actions.base.ActionBase;

import java.io.File;

public class LoadImageCollectionAction extends ActionBase {
	private File file;

	public File getFile() {
		return file;
	}
}
