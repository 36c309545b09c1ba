package app.board;

import app.core.actions.AlertDialog;
import app.core.config.ActionDefaults;
import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Imports a page pack (.tpz / .tpz2, as ExportPageDialog writes it) as a new page in the top
 * folder; a name already in use gets a number. Images and icons that are not there yet are copied.
 */
public final class ImportPageDialog extends Stage {

	/**
	 * @param pack the pack file
	 * @param imported gets the new page's path, or null
	 */
	public ImportPageDialog(File pack, Consumer<String> imported) {
		setTitle(Messages.get("MainFrame.MenuItem_import_page"));
		Button ok = new Button(Messages.get("MainFrame.MenuItem_import_page"));
		ok.setOnAction(e -> {
			try {
				String path = importPack(pack);
				close();
				AlertDialog.showInfo(getOwner(), Messages.get("MainFrame.Message_import_done") + " " + path);
				if (imported != null) {
					imported.accept(path);
				}
			} catch (IOException ex) {
				Logger.getInstance().error("Pages", "Could not import " + pack + ": " + ex.getMessage());
				AlertDialog.showError(this, Messages.get("TouchObjectFrame.Message_selected_file_can_not_be_imported_use_tpb_file"));
			}
		});
		Button cancel = new Button(Messages.get("General_Cancel"));
		cancel.setOnAction(e -> close());
		VBox box = new VBox(12, new Label(pack.getName()), new HBox(8, ok, cancel));
		box.setPadding(new Insets(16));
		setScene(new Scene(box, 320, 110));
	}

	/**
	 * Reads a pack into the pages, images and icons folders.
	 *
	 * @return the new page's path
	 */
	public static String importPack(File pack) throws IOException {
		String pagePath = null;
		try (ZipFile zip = new ZipFile(pack)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				File target;
				if (name.startsWith("images/")) {
					target = new File(ActionDefaults.getImagesDirectory(), new File(name).getName());
				} else if (name.startsWith("icons/")) {
					target = new File(ActionDefaults.getIconDirectory(), new File(name).getName());
				} else if (name.endsWith(".tml") && pagePath == null) {
					String base = new File(name).getName().replace(".tml", "");
					pagePath = File.separator + base + ".tml";
					for (int i = 2; new File(ActionDefaults.getPagesFolder() + pagePath).exists(); i++) {
						pagePath = File.separator + base + " (" + i + ").tml";
					}
					target = new File(ActionDefaults.getPagesFolder() + pagePath);
				} else {
					continue;
				}
				if (!target.exists()) {
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, target.toPath());
					}
				}
			}
		}
		if (pagePath == null) {
			throw new IOException("The pack holds no page");
		}
		PageManager.getInstance().save();
		app.core.launcher.Page page = PageManager.getInstance().getPage(pagePath);
		if (page != null) {
			// The page is named after its new file, not the title it had.
			page.setTitle("");
			page.save();
		}
		return pagePath;
	}
}
