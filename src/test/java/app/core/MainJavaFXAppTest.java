/*
 * Runs the app's start method as the toolkit's startup runnable and waits on a latch. It then
 * reads isShowing of the static MainWindow on the FX thread; a second latch and a one-slot array
 * hand the flag back to the test thread.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.MainWindow;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import org.junit.jupiter.api.Test;

class MainJavaFXAppTest {

	@Test
	void startOpensTheMainWindow() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		Platform.startup(() -> {
			new MainJavaFXApp().start(null);
			started.countDown();
		});
		assertTrue(started.await(30, TimeUnit.SECONDS));
		CountDownLatch checked = new CountDownLatch(1);
		boolean[] showing = new boolean[1];
		Platform.runLater(() -> {
			showing[0] = MainWindow.MainWindow.isShowing();
			checked.countDown();
		});
		assertTrue(checked.await(30, TimeUnit.SECONDS));
		assertTrue(showing[0]);
	}
}
