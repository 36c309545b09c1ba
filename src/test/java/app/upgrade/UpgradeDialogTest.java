package app.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The page background colour (807) and wallpaper (806) ask for Pro and are refused without a phone that reports it. */
class UpgradeDialogTest {

	@BeforeAll
	static void startFx() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// one JavaFX start per test run
		}
		Platform.setImplicitExit(false);
	}

	private static int ask(int code) throws Exception {
		CompletableFuture<Integer> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			result.complete(UpgradeDialog.show(2, UpgradeRequestFactory.create(code), false, false));
			for (Window w : Window.getWindows().toArray(new Window[0])) {
				if (w instanceof UpgradeDialog) {
					w.hide();
				}
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	@Test
	void backgroundColourAndWallpaperAreRefusedWithoutPro() throws Exception {
		assertEquals(UpgradeDialog.RESULT_CANCEL, ask(807));
		assertEquals(UpgradeDialog.RESULT_CANCEL, ask(806));
	}
}
