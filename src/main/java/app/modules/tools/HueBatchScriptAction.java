/*
 * Action type that carries one batch File and returns it as stored.
 */
package app.modules.tools;

import app.core.actions.base.ActionBase;

import java.io.File;

public class HueBatchScriptAction extends ActionBase {
	private File batchFile;

	public File getBatchFile() {
		return batchFile;
	}
}
