package app.desktop;

import app.core.config.ActionDefaults;
import app.core.launcher.ActionContext;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.core.state.State;
import app.core.state.StateGroup;
import app.core.state.StateRegistry;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.awt.Desktop;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Pair;

import org.apache.commons.io.FileUtils;

/**
 * Small helpers the whole program shares: text, page names, waiting, dialog placement, links.
 */
public final class StringUtils {

	/** The page preview ratio as the page bar shows it. */
	public static final DecimalFormat ratioFormat = new DecimalFormat("0.00");

	private StringUtils() {
	}

	// Text

	public static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static int clamp(int min, int value, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Indentation of the given number of spaces. */
	public static String indent(int size) {
		return " ".repeat(Math.max(0, size));
	}

	public static String symbol(int code) {
		return String.valueOf((char) code);
	}

	/** A short random id, such as a log tag of one listener. */
	public static String randomId() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/** Every line of the reader, joined with "\n". */
	public static String readAll(BufferedReader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(line);
		}
		return text.toString();
	}

	/** The value of the first pair with this key, or null. */
	public static Object getValue(String key, ArrayList<Pair<String, Object>> pairs) {
		if (pairs != null) {
			for (Pair<String, Object> pair : pairs) {
				if (key.equals(pair.getKey())) {
					return pair.getValue();
				}
			}
		}
		return null;
	}

	/** The option with this value, or the first option of the list. */
	public static ChoiceOption findOption(int value, ArrayList<ChoiceOption> options) {
		return ChoiceOption.find(value, options);
	}

	/** The store password of the phone link's key store and trust store. */
	public static String getPassword() {
		return Pref.getInstance().getStorePassword();
	}

	// Pages

	/** The name of a page from its path: "/sub/Main.tml" gives "Main". */
	public static String getPageName(String path) {
		String name = path.substring(path.lastIndexOf(File.separator) + 1);
		return name.endsWith(".tml") ? name.substring(0, name.length() - 4) : name;
	}

	public static String toDisplayName(String path) {
		return getPageName(path);
	}

	/**
	 * A page link as a page file path, the way GoToPageAction.normalizeParams stores it: a bare
	 * name "Main" becomes File.separator + "Main.tml"; paths ending in ".tml", the placeholder and
	 * "(Previous Page)" stay as they are.
	 */
	public static String normalizePageName(String name) {
		if (name.trim().endsWith(".tml") || name.equalsIgnoreCase("(Previous Page)")
				|| name.equalsIgnoreCase(Messages.getString("GoToPageAction.select_page_option"))) {
			return name;
		}
		return File.separator + name + ".tml";
	}

	/** True when the name can be a page file's name: not blank and no path or reserved signs. */
	public static boolean isValidName(String name) {
		return !isBlank(name) && name.chars().noneMatch(c -> "/\\:*?\"<>|".indexOf(c) >= 0);
	}

	/** The slot of a cell on a page with this many columns, counted row by row. */
	public static int markCell(ActionContext cell, int columns) {
		return cell.row * columns + cell.col;
	}

	// States

	/** The states a tag editor offers in its "+" menu: every state of the state tree. */
	public static ArrayList<State> getStates(Node editor) {
		ArrayList<State> states = new ArrayList<>();
		addStates(StateRegistry.getInstance().toTree(), states);
		return states;
	}

	private static void addStates(StateGroup group, ArrayList<State> states) {
		states.addAll(group.getStates());
		for (StateGroup sub : group.getGroups()) {
			addStates(sub, states);
		}
	}

	// Threads

	/** Waits; an interrupt ends the wait early and stays set on the thread. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void pause(long millis) {
		sleep(millis);
	}

	/** Runs the task on its own thread after the delay. */
	public static void runDelayed(int millis, Runnable task) {
		Thread thread = new Thread(() -> {
			sleep(millis);
			task.run();
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Requests the focus for the field after the delay, on the FX thread. */
	public static void focusLater(TextField field, int millis) {
		runDelayed(millis, () -> Platform.runLater(field::requestFocus));
	}

	/** Runs the task on its own thread with the wait cursor on the scene until it ends. */
	public static void runWithScene(Scene scene, Runnable task) {
		scene.setCursor(Cursor.WAIT);
		Thread thread = new Thread(() -> {
			try {
				task.run();
			} finally {
				Platform.runLater(() -> scene.setCursor(Cursor.DEFAULT));
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// Placement

	/** The top-left corner that centres a width x height window on the given area. */
	public static Point getCenteredPosition(int width, int height, double x, double y, double areaWidth, double areaHeight) {
		return new Point((int) (x + (areaWidth - width) / 2), (int) (y + (areaHeight - height) / 2));
	}

	public static Point getCenteredPosition(Window owner, int width, int height) {
		return getCenteredPosition(width, height, owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());
	}

	public static Point centeredOn(Window owner, double width, double height) {
		return getCenteredPosition(owner, (int) width, (int) height);
	}

	/**
	 * Puts the dialog (width wide) just below the anchor's left edge, moved left where it would
	 * leave the anchor's screen. An anchor that is not on screen leaves the dialog where it is.
	 */
	public static void placeNear(Window dialog, int width, Node anchor) {
		Bounds bounds = anchor.localToScreen(anchor.getBoundsInLocal());
		if (bounds == null) {
			return;
		}
		double x = bounds.getMinX();
		for (Screen screen : Screen.getScreensForRectangle(bounds.getMinX(), bounds.getMinY(), 1, 1)) {
			Rectangle2D area = screen.getVisualBounds();
			x = Math.max(area.getMinX(), Math.min(x, area.getMaxX() - width));
		}
		dialog.setX(x);
		dialog.setY(bounds.getMaxY());
	}

	public static void placeDialog(Window dialog, int width, Node anchor) { placeNear(dialog, width, anchor); }
	public static void positionDialog(Window dialog, int width, Node anchor) { placeNear(dialog, width, anchor); }
	public static void positionNear(Window dialog, int width, Node anchor) { placeNear(dialog, width, anchor); }

	// System

	/** Opens the link in the desktop's browser. */
	public static void openLink(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			Logger.getInstance().error("System", "Could not open " + url + ": " + e.getMessage());
		}
	}

	public static void openUrl(String url) {
		openLink(url);
	}

	/** The command line that starts a program: its path, then the arguments split at spaces. */
	public static String[] buildCommand(String path, String arguments) {
		if (isBlank(arguments)) {
			return new String[] { path };
		}
		return Stream.concat(Stream.of(path), Arrays.stream(arguments.trim().split("\\s+"))).toArray(String[]::new);
	}

	/** The command that started this program (the Java runtime's path when run from a build). */
	public static String getExecutablePath() {
		return ProcessHandle.current().info().command().orElse("");
	}

	/**
	 * Copies the data folder, without the backups in it, into a new folder named by date and time
	 * in the backup folder. A failure is logged and shown on the owner window.
	 */
	public static void createBackup(Stage owner) {
		File data = new File(ActionDefaults.getDataFolder());
		File backups = new File(Pref.getInstance().getBackupFolder());
		File target = new File(backups, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")));
		try {
			Path backupsPath = backups.getCanonicalFile().toPath();
			FileUtils.copyDirectory(data, target, file -> {
				try {
					return !file.getCanonicalFile().toPath().startsWith(backupsPath);
				} catch (IOException e) {
					return true;
				}
			});
			Logger.getInstance().info("Backup", "Backup created: " + target.getAbsolutePath());
		} catch (IOException e) {
			Logger.getInstance().error("Backup", "Backup failed: " + e.getMessage());
			Alert alert = new Alert(Alert.AlertType.ERROR, "Creating the backup failed: " + e.getMessage());
			alert.initOwner(owner);
			alert.show();
		}
	}
}
