package app.upgrade;

import app.core.logging.Logger;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;

/**
 * Tells the user that an action needs the Pro upgrade, and lists the page upgrade groups.
 */
public final class ActionNotifier {

	/** The page upgrade groups; the tree defines none. */
	private static final ArrayList<UpgradeGroup> GROUPS = new ArrayList<>();

	private ActionNotifier() {
	}

	/** Shows the "Pro Upgrade is required" notice for the action named first in args. */
	public static void notifyUpgradeRequired(String[] args) {
		String action = args != null && args.length > 0 && args[0] != null ? args[0] : "";
		String text = Messages.getString("Upgrade.pro_required") + (action.isEmpty() ? "" : " (" + action + ")");
		Logger.getInstance().warn("Upgrade", text);
		try {
			Platform.runLater(() -> {
				Alert alert = new Alert(Alert.AlertType.INFORMATION, text);
				alert.setHeaderText(null);
				alert.show();
			});
		} catch (IllegalStateException noWindow) {
			// no JavaFX window system running: the log line is the notice
		}
	}

	public static void notifyProRequired(String[] args) { notifyUpgradeRequired(args); }

	public static void showUpgradeRequired(String[] args) { notifyUpgradeRequired(args); }

	public static void showProRequired(String[] args) { notifyUpgradeRequired(args); }

	/** Fills the box with "No Upgrade" and the title of each group of the section. */
	public static void fillUpgradeList(ComboBox<String> box, int section) {
		box.getItems().add("No Upgrade");
		for (UpgradeGroup group : GROUPS) {
			box.getItems().add(group.getTitle());
		}
	}

	public static UpgradeGroup getUpgrade(int id) {
		for (UpgradeGroup group : GROUPS) {
			if (group.getId() == id) return group;
		}
		return null;
	}

	public static UpgradeGroup find(int id) { return getUpgrade(id); }

	public static UpgradeGroup find(String title) {
		for (UpgradeGroup group : GROUPS) {
			if (group.getTitle().equals(title)) return group;
		}
		return null;
	}
}
