/*
 * Checks that every registered action type builds its editor pane and writes the same JSON after
 * being read back from that JSON, and that the tag editor behaves as a user sees it. The JavaFX
 * toolkit is started once for the class in startFx, and each test does its UI work on the FX
 * thread, either through Platform.runLater with a latch or through onFx. The tests then wait for
 * that work before asserting on the test thread. The pane test gathers every failure into one
 * list, so a single run reports all broken types at once.
 */
package app.core.actions;

import static app.board.DefaultPageProtectionTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.base.ActionBase;
import app.core.editor.ControlledTag;
import app.core.editor.MenuContext;
import app.core.editor.TagChip;
import app.core.editor.TagEditor;
import app.frames.TagEditDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every action's editor pane builds, and its saved JSON reads back to the same action. */
class ActionPanesTest {

	@BeforeAll
	static void startFx() throws Exception {
		// Platform.startup may be called only once per JVM, so a toolkit already started by
		// another test class shows up as the IllegalStateException caught below.
		try {
			CountDownLatch started = new CountDownLatch(1);
			Platform.startup(started::countDown);
			started.await(10, TimeUnit.SECONDS);
		} catch (IllegalStateException alreadyRunning) {
			// another test started JavaFX
		}
		// Without this, the last window closing would shut JavaFX down, and later tests that post
		// work to the FX thread would hang until their latches time out.
		Platform.setImplicitExit(false); // closing a dialog must not end the toolkit
	}

	@Test
	void editorPanesBuildAndSettingsSurviveSaving() throws Exception {
		// Filled only on the FX thread and read after done.await, so the latch orders the writes
		// before the final assertEquals.
		ArrayList<String> failed = new ArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			// Panes must be built on the FX thread, so the whole loop runs inside runLater rather
			// than on the test thread.
			for (String type : ActionRegistry.getTypes()) {
				ActionBase action = ActionRegistry.create(type);
				if (action == null) {
					continue; // its class is left out of the build
				}
				try {
					// The pane is built only for its side effects; any exception it throws lands
					// in failed with the type name.
					action.createPane(0, 0, 0, 0, 0);
					String json = action.toJson().toString();
					// A round trip compares the JSON string written before reading with the one
					// written after, so any field lost or renamed while reading makes the strings
					// differ.
					if (!json.equals(ActionRegistry.fromJson(json).toJson().toString())) {
						failed.add(type + " saves differently after reading");
					}
				} catch (Exception e) {
					failed.add(type + ": " + e);
				}
			}
			// the tag editor reads a "$local2{" that is never closed as one tag, also with a body
			try {
				ActionRegistry.fromJson(new JSONObject().put("KEY_TYPE", "KEY_TWITCH_SET_MARKER")
						.put("KEY_DEFAULT_DESCRIPTION", "Clip $local2{x{y").toString()).createPane(0, 0, 0, 0, 0);
			} catch (Exception e) {
				failed.add("KEY_TWITCH_SET_MARKER with an open $local2{: " + e);
			}
			// a held key keeps all of its saved fields
			String held = ActionRegistry.fromJson(new JSONObject().put("KEY_TYPE", "KEY_HOLD_ACTION").put("KEY_ID", "k1")
					.put("KEY_KEYCODES", new JSONArray().put("a|2|1|0|5")).toString()).toJson().getJSONArray("KEY_KEYCODES").getString(0);
			// The held key's code string goes through fromJson and toJson and must come back with
			// all five of its bar-separated fields, in the same order.
			if (!held.equals("a|2|1|0|5")) {
				failed.add("KEY_HOLD_ACTION saves its key a|2|1|0|5 as " + held);
			}
			done.countDown();
		});
		// Sixty seconds bounds the whole FX-thread run; if it times out, assertTrue fails before
		// the list is checked.
		assertTrue(done.await(60, TimeUnit.SECONDS));
		// Comparing with an empty list puts every failure message into the assertion's report.
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	void aDeletedTagLeavesTheEditorsText() throws Exception {
		ArrayList<String> changed = new ArrayList<>();
		onFx(() -> {
			// changed::add records every text the editor reports, so the last entry is its text
			// after the most recent change.
			TagEditor editor = new TagEditor(changed::add);
			editor.setText("at $DateTimeCustom{HH} now");
			// The first child of the editor is the row holding its text pieces and tag controls.
			HBox row = (HBox) editor.getChildren().get(0);
			for (Node child : row.getChildren()) {
				if (child instanceof ControlledTag tag) {
					((Button) tag.getChildren().get(2)).fire();
				}
			}
			return null;
		});
		onFx(() -> null); // the delete runs later on the FX thread
		// Only the tag is removed, so the spaces on both sides of it remain and the result has two
		// spaces between "at" and "now".
		assertEquals("at  now", changed.get(changed.size() - 1));
	}

	@Test
	void aTagsEditDialogShowsTheBodyAsEdited() throws Exception {
		String shown = onFx(() -> {
			TagEditor editor = new TagEditor(text -> { });
			editor.setText("Clip $local2{x{y}}");
			for (Node child : ((HBox) editor.getChildren().get(0)).getChildren()) {
				if (child instanceof TagChip chip) {
					// The chip's second child is the MenuContext holding the tag's body; its input
					// is set to "zz" before its second child, a button, is fired.
					MenuContext body = (MenuContext) chip.getChildren().get(1);
					body.setInputText("zz");
					((Button) body.getChildren().get(1)).fire();
				}
			}
			// The window list is copied because closing a dialog changes Window.getWindows while
			// it is being iterated.
			for (Window window : new ArrayList<>(Window.getWindows())) {
				if (window instanceof TagEditDialog dialog) {
					dialog.close();
					// The dialog is already closed, but its scene still holds the text area, so
					// the body it was opened with can be read back.
					return ((TextArea) dialog.getScene().getRoot().lookup(".text-area")).getText();
				}
			}
			return null;
		});
		assertEquals("zz", shown);
	}
}
