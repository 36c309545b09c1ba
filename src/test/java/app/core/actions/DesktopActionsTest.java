/*
 * Runs mouse, keyboard and screen actions against a real display: an undecorated orange window
 * with a focused text field, and the platform services started, as showWindow sets up. Tests run
 * in the fixed @Order sequence, because the state builds up from one test to the next. Tests 1 to
 * 3 run before any phone has connected, and test 2 relies on that to see the Value actions refuse.
 * Test 4 connects the phone that tests 4 to 6 need, and test 3 leaves the pointer where it ends
 * its drags. Results are read from the run's local values, from the pointer position, from the
 * saved image file and from the log.
 */
package app.core.actions;

import static app.core.actions.ButtonActionsTest.action;
import static app.core.actions.ButtonActionsTest.local;
import static app.core.actions.ButtonActionsTest.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.input.GetMouseLocationAction;
import app.core.connection.TestPhone;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.localstates.VariableRegistry;
import app.services.linux.LinuxServices;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs of issue 12 under Xvfb: mouse, keys and screen actions run by ActionThread as a press runs them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DesktopActionsTest {

	/**
	 * Read only on the FX thread, through a FutureTask, because JavaFX controls may not be touched
	 * from other threads.
	 */
	private static TextField field;
	/**
	 * Null until test 4 connects it, hence the null check in disconnect.
	 */
	private static TestPhone phone;

	/** An orange window at 100,100 (300x200) with a focused text field; the Linux services answering the bus. */
	@BeforeAll
	static void showWindow() throws Exception {
		CountDownLatch shown = new CountDownLatch(1);
		// The stage is built inside the startup callback because it must be created on the FX
		// thread; the latch holds the test thread until it is shown.
		Platform.startup(() -> {
			Stage stage = new Stage(StageStyle.UNDECORATED);
			field = new TextField();
			field.setMaxWidth(150);
			StackPane pane = new StackPane(field);
			pane.setStyle("-fx-background-color: #ff8000;");
			stage.setScene(new Scene(pane, 300, 200));
			stage.setX(100);
			stage.setY(100);
			stage.show();
			field.requestFocus();
			shown.countDown();
		});
		shown.await();
		LinuxServices.start();
		// Gives the window and the started services a moment before the first action runs.
		Thread.sleep(500);
	}

	@AfterAll
	static void disconnect() throws Exception {
		if (phone != null) {
			phone.close();
		}
	}

	@Test
	@Order(1)
	void heldKeyReachesTheFocusedField() throws Exception {
		// Nothing connects a phone in this test; the held key still reaches the focused field.
		press(new JSONObject().put("KEY_TYPE", "KEY_HOLD_ACTION").put("KEY_KEYCODES", new JSONArray().put("A|65|1|0")).put("KEY_ID", "k1"));
		Thread.sleep(1000);
		FutureTask<String> text = new FutureTask<>(() -> field.getText());
		Platform.runLater(text);
		// get blocks until the FX thread has run the task, so typed is the field's text at that
		// moment.
		String typed = text.get();
		// the action leaves the key down (a later action releases it); the test releases it here
		new Robot().keyRelease(KeyEvent.VK_A);
		// Auto-repeat may type more than one letter while the key is held, so only the start is
		// checked; with no shift held the letter is lowercase.
		assertTrue(typed.startsWith("a"));
	}
	@Test
	@Order(2)
	void pixelAndMouseLocationRefuseUntilAPhoneConnected() {
		// No phone has connected yet in this class, so both actions that write Values must leave
		// their locals unset.
		ActionContext2 c = press(action("GET_SCREEN_PIXEL_ACTION", "kX", "150", "kY", "150", "kM", 0, "kVal", local("c")),
				action("GET_LOCATION_MOUSE_ACTION", "kX", local("x"), "kY", local("y"), "kM", 0));
		assertNull(c.get("$local{c}"));
		assertNull(c.get("$local{x}"));
	}

	@Test
	@Order(3)
	void dragEndsWhereTheActionSays() throws Exception {
		// An absolute drag, kM 0, from 120,130 to 222,177; the wait lets the movement finish
		// before the pointer is read.
		press(action("DRAG_MOUSE_ACTION", "kX", "120", "kY", "130", "kXE", "222", "kYE", "177", "kS", "200", "kM", 0, "kB", 0));
		Thread.sleep(1000);
		assertEquals(new Point(222, 177), MouseInfo.getPointerInfo().getLocation());
		// With kM 1 the coordinates are offsets from the pointer, so 222,177 moved by -22,13 ends
		// at 200,190.
		press(action("DRAG_MOUSE_ACTION", "kX", "0", "kY", "0", "kXE", "-22", "kYE", "13", "kS", "100", "kM", 1, "kB", 0));
		Thread.sleep(1000);
		assertEquals(new Point(200, 190), MouseInfo.getPointerInfo().getLocation());
	}

	@Test
	@Order(4)
	void mouseLocationIntoTwoValuesBothMethods() throws Exception {
		// From here on a phone has connected, so the Value actions run for the rest of the class.
		phone = new TestPhone("desktop-phone");
		phone.next("loadPage");
		new Robot().mouseMove(210, 160);
		// Both methods, kM 0 and kM 1, must report the position the Robot set.
		ActionContext2 c = press(action("GET_LOCATION_MOUSE_ACTION", "kX", local("x"), "kY", local("y"), "kM", 0),
				action("GET_LOCATION_MOUSE_ACTION", "kX", local("x1"), "kY", local("y1"), "kM", 1));
		assertEquals("210", c.get("$local{x}"));
		assertEquals("160", c.get("$local{y}"));
		assertEquals("210", c.get("$local{x1}"));
		assertEquals("160", c.get("$local{y1}"));

		// a stored reference takes the Value's current name, kind and source
		VariableRegistry.getInstance().set("mouseX", "0");
		// The saved reference carries a stale name "Old name" and kind "number", while the
		// registry holds mouseX as text.
		GetMouseLocationAction stored = (GetMouseLocationAction) ActionRegistry.fromJson(action("GET_LOCATION_MOUSE_ACTION",
				"kX", new JSONObject().put("key", "mouseX").put("name", "Old name").put("kind", "number").toString(),
				"kY", local("y"), "kM", 0).toString());
		// syncReferences replaces the saved name and kind with those of the Value now in the
		// registry.
		stored.syncReferences();
		assertEquals("mouseX", stored.getXReference().getDisplayName());
		assertEquals("text", stored.getXReference().getKind());
	}

	@Test
	@Order(5)
	void pixelColourInEachFormat() {
		// Point 150,150 lies inside the window at 100,100 of size 300x200, so it is orange in all
		// four formats.
		ActionContext2 c = press(action("GET_SCREEN_PIXEL_ACTION", "kX", "150", "kY", "150", "kM", 0, "kVal", local("hex")),
				action("GET_SCREEN_PIXEL_ACTION", "kX", "150", "kY", "150", "kM", 1, "kVal", local("rgb")),
				action("GET_SCREEN_PIXEL_ACTION", "kX", "150", "kY", "150", "kM", 2, "kVal", local("dec")),
				action("GET_SCREEN_PIXEL_ACTION", "kX", "150", "kY", "150", "kM", 3, "kVal", local("int")));
		assertEquals("#ff8000", c.get("$local{hex}"));
		// 0x80 is 128, and 128/255 gives the 0.5019607843137255 of the decimal form.
		assertEquals("255,128,0", c.get("$local{rgb}"));
		assertEquals("1.0,0.5019607843137255,0.0", c.get("$local{dec}"));
		// 0xffff8000 is a negative int in Java, so the expected text is its signed decimal form,
		// with alpha in the top byte.
		assertEquals(String.valueOf(0xffff8000), c.get("$local{int}"));
	}

	@Test
	@Order(6)
	void regionSavedAsPng() throws Exception {
		File out = Files.createTempFile("region", ".png").toFile();
		press(action("GET_IMAGE_FROM_REGION_ACTION", "kRSX", "110", "kRSY", "110", "kREX", "160", "kREY", "140", "kF", out.getPath()));
		BufferedImage image = ImageIO.read(out);
		// The region from 110,110 to 160,140 is 50 wide and 30 high.
		assertEquals(50, image.getWidth());
		assertEquals(30, image.getHeight());
		// The mask drops the alpha byte, so only the colour is compared.
		assertEquals(0xff8000, image.getRGB(5, 5) & 0xffffff);

		// an end corner left of and above the start is refused without a capture
		int logged = Files.readString(Logger.logPath).length();
		press(action("GET_IMAGE_FROM_REGION_ACTION", "kRSX", "160", "kRSY", "140", "kREX", "110", "kREY", "110", "kF", out.getPath()));
		assertTrue(Files.readString(Logger.logPath).substring(logged).contains("Region x2,y2 must lie right of and below x1,y1"));
	}

}
