/*
 * Drives the button editor of the main page's first tile on the FX thread. The test shows the main
 * window, binds a fresh grid to the main page and opens the editor for cell 0,0. It then types a
 * title, adds two action types through the combo box and the Add button, and saves. The page file
 * is read back from disk and its JSON checked, and ButtonList.fromJson is tried on the saved
 * button and on a JSON that holds none.
 */
package app.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.ActionRegistry;
import app.core.config.ActionDefaults;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.pages.PageManager;
import app.frames.ActionWindow;
import app.main.MainWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A tile's button editor: a title and two actions saved go into the page file. */
class ButtonEditorTest {

	@BeforeAll
	static void startFx() throws Exception {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// one JavaFX start per test run
		}
		// Implicit exit is turned off so that closing the editor, or any last window, does not
		// stop the toolkit for later tests.
		Platform.setImplicitExit(false);
	}

	/**
	 * Depth-first search for the first node of a type. With text given, only a Button with exactly
	 * that text matches. ScrollPane content is followed through getContent because it is not among
	 * the ScrollPane's direct children.
	 */
	private static <T extends Node> T find(Node node, Class<T> type, String text) {
		if (type.isInstance(node) && (text == null || (node instanceof Button && text.equals(((Button) node).getText())))) {
			return type.cast(node);
		}
		Node inner = node instanceof ScrollPane ? ((ScrollPane) node).getContent() : null;
		if (inner != null) {
			T found = find(inner, type, text);
			if (found != null) {
				return found;
			}
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void titleAndTwoActionsAreSavedInThePageFile() throws Exception {
		CompletableFuture<String> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// Reuses the static main window when an earlier test built one.
				MainWindow window = MainWindow.MainWindow != null ? MainWindow.MainWindow : new MainWindow();
				window.show();
				Page page = PageManager.getInstance().getMainPage();
				BoardGridPane grid = new BoardGridPane();
				grid.bind(0.5, page);
				grid.openActionWindow(0, 0);
				ActionWindow editor = null;
				// The editor is the last ActionWindow in the window list; if none opened, editor
				// stays null and the next line throws, which fails the future.
				for (Window w : Window.getWindows()) {
					if (w instanceof ActionWindow) {
						editor = (ActionWindow) w;
					}
				}
				Parent root = editor.getScene().getRoot();
				// The first TextField and the first ComboBox in the tree are taken as the title
				// field and the action type picker.
				find(root, TextField.class, null).setText("Two actions");
				@SuppressWarnings("unchecked")
				ComboBox<String> types = find(root, ComboBox.class, null);
				Button add = find(root, Button.class, app.frames.Messages.get("General.add"));
				// The combo box holds action titles, so the value comes from a created action's
				// title rather than its type key.
				types.setValue(ActionRegistry.create("JSON_PUT_VALUE_ACTION").getTitle());
				add.fire();
				types.setValue(ActionRegistry.create("JSON_GET_VALUE_ACTION").getTitle());
				add.fire();
				find(root, Button.class, app.frames.Messages.get("General.save")).fire();
				// The file is read right after save on the same FX task, so the test expects save
				// to have written it by then.
				done.complete(new String(Files.readAllBytes(new File(ActionDefaults.getPagesFolder() + PageManager.getMainPagePath()).toPath())));
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		// A failure on the FX thread surfaces here as an ExecutionException.
		JSONObject saved = new JSONObject(done.get(60, TimeUnit.SECONDS));
		// Each entry of buttons wraps its tile's data under the key button.
		JSONObject button = saved.getJSONArray("buttons").getJSONObject(0).getJSONObject("button");
		assertEquals("Two actions", button.getString("text"));
		assertEquals("JSON_PUT_VALUE_ACTION", button.getJSONArray("actions").getJSONObject(0).getString("KEY_TYPE"));
		assertEquals("JSON_GET_VALUE_ACTION", button.getJSONArray("actions").getJSONObject(1).getString("KEY_TYPE"));
		// Loading the saved JSON back must yield both actions.
		ButtonList loaded = ButtonList.fromJson(button);
		assertTrue(loaded.getActions().size() == 2);
		// a JSON file that holds no button is refused by the tile menu's import
		assertNull(ButtonList.fromJson("{\"page\":\"x\",\"rows\":3}"));
	}
}
