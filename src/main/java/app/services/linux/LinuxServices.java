package app.services.linux;

import app.action.input.events.KeyPressEvent;
import app.agent.local.requests.LinuxCaptureRequest;
import app.core.logging.Logger;
import app.desktop.EventBusHolder;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import com.google.common.eventbus.Subscribe;

import org.json.JSONObject;

/**
 * The Linux services: answers the requests the program posts on EventBusHolder's bus for Linux,
 * screen captures (LinuxCaptureRequest, answered through LinuxResponseWaiter) and key presses
 * (KeyPressEvent), with java.awt.Robot. start() registers it once.
 */
public final class LinuxServices {

	private static LinuxServices instance;
	private Robot robot;

	private LinuxServices() {
	}

	public static synchronized void start() {
		if (instance == null) {
			// The Robot reads the screen through X11 itself: its GTK path waits for the GTK lock that
			// the JavaFX thread holds, so a capture asked from that thread (the region picker) hangs.
			System.setProperty("awt.robot.gtk", "false");
			instance = new LinuxServices();
			EventBusHolder.getBus().register(instance);
			Logger.getInstance().info("System", "Linux Services started");
		}
	}

	private synchronized Robot robot() throws AWTException {
		if (robot == null) {
			robot = new Robot();
		}
		return robot;
	}

	/** Captures the region and answers {"base64": "<png>"}; a failure is logged and not answered. */
	@Subscribe
	public void onCapture(LinuxCaptureRequest request) {
		try {
			Rectangle region = new Rectangle(request.getX(), request.getY(), request.getWidth(), request.getHeight());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(robot().createScreenCapture(region), "png", png);
			JSONObject response = new JSONObject();
			response.put("base64", Base64.getEncoder().encodeToString(png.toByteArray()));
			LinuxResponseWaiter.complete(request.getId(), response.toString());
		} catch (Exception e) {
			Logger.getInstance().warn("System", "Linux Services could not capture the screen region: " + e);
		}
	}

	/** Presses the key down; it stays down until something releases it. */
	@Subscribe
	public void onKeyPress(KeyPressEvent event) {
		int code = keyCode(event);
		try {
			robot().keyPress(code);
			Logger.getInstance().info("System", "Linux Services pressed key " + event.getKey() + " (" + code + ")");
		} catch (Exception e) {
			Logger.getInstance().warn("System", "Linux Services could not press the key " + event.getKey() + ": " + e);
		}
	}

	/**
	 * The key's AWT code: by its name (VK_ + name, or its character), else its kind, the Windows
	 * virtual-key code, which AWT shares for letters, digits, F keys, arrows and modifiers.
	 */
	private static int keyCode(KeyPressEvent event) {
		String name = event.getKey() == null ? "" : event.getKey().trim();
		if (!name.isEmpty()) {
			try {
				return KeyEvent.class.getField("VK_" + name.toUpperCase().replace(' ', '_')).getInt(null);
			} catch (ReflectiveOperationException e) {
				// not a key name AWT knows
			}
			if (name.length() == 1) {
				int code = KeyEvent.getExtendedKeyCodeForChar(name.charAt(0));
				if (code != KeyEvent.VK_UNDEFINED) {
					return code;
				}
			}
		}
		return event.getKind() & 0xFF;
	}
}
