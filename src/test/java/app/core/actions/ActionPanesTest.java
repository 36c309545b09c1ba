package app.core.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.base.ActionBase;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.json.JSONObject;

import org.junit.jupiter.api.Test;

/** Every action's editor pane builds, and its saved JSON reads back to the same action. */
class ActionPanesTest {

	@Test
	void editorPanesBuildAndSettingsSurviveSaving() throws Exception {
		try {
			CountDownLatch started = new CountDownLatch(1);
			Platform.startup(started::countDown);
			started.await(10, TimeUnit.SECONDS);
		} catch (IllegalStateException alreadyRunning) {
			// another test started JavaFX
		}
		ArrayList<String> failed = new ArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			for (String type : ActionRegistry.getTypes()) {
				ActionBase action = ActionRegistry.create(type);
				if (action == null) {
					continue; // its class is left out of the build
				}
				try {
					action.createPane(0, 0, 0, 0, 0);
					String json = action.toJson().toString();
					if (!json.equals(ActionRegistry.fromJson(json).toJson().toString())) {
						failed.add(type + " saves differently after reading");
					}
				} catch (Exception e) {
					failed.add(type + ": " + e);
				}
			}
			// the tag editor reads a "$local2{" that is never closed as one tag
			try {
				ActionRegistry.fromJson(new JSONObject().put("KEY_TYPE", "KEY_TWITCH_SET_MARKER")
						.put("KEY_DEFAULT_DESCRIPTION", "Clip $local2{x").toString()).createPane(0, 0, 0, 0, 0);
			} catch (Exception e) {
				failed.add("KEY_TWITCH_SET_MARKER with an open $local2{: " + e);
			}
			done.countDown();
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertEquals(new ArrayList<String>(), failed);
	}
}
