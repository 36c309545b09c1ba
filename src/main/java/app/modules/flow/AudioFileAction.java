/*
 * Action type holding an int option and a File.
 */
package app.modules.flow;

import app.core.actions.base.ActionBase;

import java.io.File;

public class AudioFileAction extends ActionBase {
	private int option;
	private File file;

	/**
	 * Exact equality: with option 3 stored, hasOption(1) is false.
	 */
	public boolean hasOption(int option) {
		return this.option == option;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Requires file to be set; a null file throws NullPointerException here.
	 */
	public String getFileName() {
		return file.getName();
	}
}
