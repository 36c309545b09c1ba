/*
 * Action type that carries one source File and returns it as stored.
 */
package app.modules.flow;

import app.core.actions.base.ActionBase;

import java.io.File;

public class CopyFileAction extends ActionBase {
	private File sourceFile;

	public File getSourceFile() {
		return sourceFile;
	}
}
