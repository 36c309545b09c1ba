/*
 * Checks that the backup settings page, when the backup folder setting is blank, lists what is in
 * the default backup folder. The test makes a dated folder there, blanks the preference and builds
 * the panel on the JavaFX thread. It then searches the node tree for a label with that name and
 * restores the preference afterwards.
 */
package app.settings.panels;

import static app.board.DefaultPageProtectionTest.onFx;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.config.ActionDefaults;
import app.core.utilities.Pref;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

/** The backup settings page lists the backups of its folder. */
class BackupPanelTest {

	/**
	 * Depth-first search of the scene graph. It gives true only when some Label's text equals the
	 * text exactly; a node that is neither a Label nor a Parent ends its branch.
	 */
	private static boolean shows(Node node, String text) {
		if (node instanceof Label label && text.equals(label.getText())) return true;
		if (node instanceof Parent parent) {
			for (Node child : parent.getChildrenUnmodifiable()) {
				if (shows(child, text)) return true;
			}
		}
		return false;
	}

	@Test
	void aBlankBackupFolderSettingListsTheDefaultFolder() throws Exception {
		// Platform.startup may run once per JVM, so a later call throws IllegalStateException,
		// which here just means JavaFX is already up.
		try {
			CountDownLatch started = new CountDownLatch(1);
			Platform.startup(started::countDown);
			started.await(10, TimeUnit.SECONDS);
		} catch (IllegalStateException alreadyRunning) {
			// another test started JavaFX
		}
		new File(ActionDefaults.getBackupFolder(), "2026-01-01_10-00-00").mkdirs();
		String kept = Pref.getInstance().getBackupFolder();
		Pref.getInstance().setBackupFolder("");
		try {
			assertTrue(shows(onFx(() -> {
				VBox panel = new VBox();
				new BackupPanel().addContent(panel);
				return panel;
			}), "2026-01-01_10-00-00"));
		} finally {
			Pref.getInstance().setBackupFolder(kept);
		}
	}
}
