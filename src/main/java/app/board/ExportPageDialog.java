/*
 * Shows a small dialog that saves a page as a zip pack. The export button asks for a target file,
 * remembers its folder, writes the zip and reports success or failure. The static export can be
 * called without the dialog. The zip holds the page file under its own name, plus each image and
 * icon file whose file name appears anywhere in the page text, under "images/" and "icons/".
 */
package app.board;

import app.core.actions.AlertDialog;
import app.core.config.ActionDefaults;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Exports a page to a page pack (.tpz): a zip holding the page file and the background images and
 * icons its text names ("images/..." and "icons/...").
 */
public final class ExportPageDialog extends Stage {

	private final String pagePath;

	/**
	 * @param pagePath the page's path relative to the pages folder
	 */
	public ExportPageDialog(String pagePath) {
		this.pagePath = pagePath;
		// Removing ".tml" gives the label and the suggested file name, e.g. "Home.tml" becomes
		// "Home".
		String name = new File(pagePath).getName().replace(".tml", "");
		setTitle(Messages.get("MainFrame.MenuItem_export_page"));

		Button export = new Button(Messages.get("MainFrame.MenuItem_export_page") + "...");
		export.setOnAction(e -> chooseAndExport(name));
		Button cancel = new Button(Messages.get("General_Cancel"));
		cancel.setOnAction(e -> close());
		VBox box = new VBox(12, new Label(name), new HBox(8, export, cancel));
		box.setPadding(new Insets(16));
		setScene(new Scene(box, 320, 110));
	}

	private void chooseAndExport(String name) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(Messages.get("MainFrame.MenuItem_export_page"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Messages.get("MainFrame.open_file_touch_portal_pack_files"), "*.tpz"));
		chooser.setInitialFileName(name + ".tpz");
		File last = new File(Pref.getInstance().getLastOpenDirectory());
		// The saved folder is used only while it still exists as a directory.
		if (last.isDirectory()) {
			chooser.setInitialDirectory(last);
		}
		File target = chooser.showSaveDialog(this);
		if (target == null) {
			return;
		}
		// The folder is stored before writing, so it is kept even when the export fails.
		Pref.getInstance().setLastOpenDirectory(target.getParent());
		try {
			export(pagePath, target);
			close();
			AlertDialog.showInfo(getOwner(), Messages.get("MainFrame.Message_export_done") + " " + target.getAbsolutePath());
		} catch (IOException ex) {
			Logger.getInstance().error("Pages", "Could not export page " + pagePath + ": " + ex.getMessage());
			AlertDialog.showError(this, Messages.get("TouchObjectFrame.Message_export_failed"));
		}
	}

	/** Writes the pack for a page. */
	public static void export(String pagePath, File target) throws IOException {
		File page = new File(ActionDefaults.getPagesFolder() + pagePath);
		// The whole page is read as text so that file names can be searched for in it.
		String text = Files.readString(page.toPath(), StandardCharsets.UTF_8);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
			add(zip, page.getName(), page);
			addNamed(zip, "images/", new File(ActionDefaults.getImagesDirectory()), text);
			addNamed(zip, "icons/", new File(ActionDefaults.getIconDirectory()), text);
		}
	}

	private static void addNamed(ZipOutputStream zip, String folder, File directory, String text) throws IOException {
		// listFiles gives null for a missing or unreadable folder, and then nothing of that kind
		// is added.
		File[] files = directory.listFiles(File::isFile);
		if (files == null) {
			return;
		}
		for (File file : files) {
			// This is a plain substring test: "a.png" is also packed when the text only mentions
			// "data.png".
			if (text.contains(file.getName())) {
				add(zip, folder + file.getName(), file);
			}
		}
	}

	private static void add(ZipOutputStream zip, String name, File file) throws IOException {
		// Each entry is opened, filled with the whole file and closed before the next one starts.
		zip.putNextEntry(new ZipEntry(name));
		Files.copy(file.toPath(), zip);
		zip.closeEntry();
	}
}
