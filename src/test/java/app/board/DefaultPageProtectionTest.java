package app.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.config.ActionDefaults;
import app.core.pages.PageManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.main.MainWindow;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** The default page "(main)" exists at first start and cannot be deleted, moved or renamed; other pages are copied and deleted. */
public class DefaultPageProtectionTest {

	/** Runs the work on the FX thread and returns its result. */
	public static <T> T onFx(java.util.concurrent.Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/** Runs the request on the FX thread and returns the text of the alert it shows (closing it). */
	private static String alertOf(Runnable request) throws Exception {
		return onFx(() -> {
			AtomicReference<String> text = new AtomicReference<>();
			Platform.runLater(() -> {
				for (Window window : new java.util.ArrayList<>(Window.getWindows())) {
					if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane pane) {
						text.set(pane.getContentText());
						((Stage) window).close();
					}
				}
			});
			request.run();
			return text.get();
		});
	}

	/** Runs the request on the FX thread and answers the dialog it shows with the text (if it asks for one) and the button. */
	private static void answer(Runnable request, String text, ButtonType button) throws Exception {
		onFx(() -> {
			Platform.runLater(() -> {
				for (Window window : new java.util.ArrayList<>(Window.getWindows())) {
					if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane pane) {
						if (pane.lookup(".text-field") instanceof TextField field) {
							field.setText(text);
						}
						((Button) pane.lookupButton(button)).fire();
					}
				}
			});
			request.run();
			return null;
		});
		Thread.sleep(1000); // the file work runs on a worker, then back on the FX thread
		onFx(() -> null);
	}

	/** Starts the toolkit (once) and opens the page in a page view of its own. */
	private static PageView pageViewOf(String path) throws Exception {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// another test started the toolkit
		}
		// The dialogs are the only windows shown; closing them must not end the toolkit.
		Platform.setImplicitExit(false);
		return onFx(() -> {
			PageView v = new PageView(new MainWindow(), new BoardGridPane());
			v.openPage(path);
			return v;
		});
	}

	@Test
	void aPageIsCopiedIntoItsFolderAndDeletingTheDefaultPageOpensTheMainPage() throws Exception {
		new File(ActionDefaults.getPagesFolder() + "Games folder/Copy.tml").delete(); // left by a run that stopped early
		PageView view = pageViewOf(PageManager.getInstance().createPage("Games",
				new File(ActionDefaults.getPagesFolder() + "Games folder/Games.tml")).getName());
		// page menu: default-page menu, separator, move, duplicate, rename
		answer(() -> view.buildContextMenu().getItems().get(3).fire(), "Copy", ButtonType.OK);
		assertTrue(new File(ActionDefaults.getPagesFolder() + "Games folder/Copy.tml").isFile());

		Pref.getInstance().setDefaultPage(view.pageBar.getPath());
		answer(() -> ((Button) view.pageBar.getChildren().get(3)).fire(), "", ButtonType.YES);
		assertEquals(PageManager.getInstance().getMainPage().getName(), view.pageBar.getPath());
	}

	@Test
	void theDefaultPageCannotBeDeletedMovedOrRenamed() throws Exception {
		PageView view = pageViewOf(ActionDefaults.DEFAULT_PAGE);
		File main = new File(ActionDefaults.getPagesFolder() + view.pageBar.getPath());
		assertTrue(main.isFile());

		// page bar: name, arrow, new, delete, settings
		assertEquals(Messages.get("MainFrame.Message_cannot_remove_default_page"),
				alertOf(() -> ((Button) view.pageBar.getChildren().get(3)).fire()));
		// page menu: default-page menu, separator, move, duplicate, rename
		assertEquals(Messages.get("message.cannot_move_main_page"), alertOf(() -> view.buildContextMenu().getItems().get(2).fire()));
		assertEquals(Messages.get("MainFrame.Message_cannot_rename_default_page"), alertOf(() -> view.buildContextMenu().getItems().get(4).fire()));

		assertTrue(main.isFile());
		assertNotNull(PageManager.getInstance().getMainPage());
		assertEquals(main.getName(), new File(PageManager.getInstance().getMainPage().getName()).getName());
	}
}
