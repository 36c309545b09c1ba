package app.board;

import static app.board.DefaultPageProtectionTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.editor.TileBase;
import app.core.launcher.ActionContext;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.pages.PageManager;
import app.main.MainWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A press on the page editor's grid picks the tile under the pointer, as a drag starts from it; a dropped file fills a tile. */
class BoardGridPaneTest {

	@BeforeAll
	static void showTheMainWindow() throws Exception {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// another test started the toolkit
		}
		onFx(() -> {
			Page page = PageManager.getInstance().getMainPage();
			page.setGridWidth(4); // rows: the cells are wider than high
			page.setGridEnabled(true); // fluid
			page.setSnapEnabled(true); // centred
			new MainWindow().show();
			return null;
		});
		Thread.sleep(1000);
	}

	private static BoardGridPane board() {
		return (BoardGridPane) MainWindow.MainWindow.getScene().getRoot().lookupAll("*").stream()
				.filter(n -> n instanceof BoardGridPane).findFirst().get();
	}

	@Test
	void aPressOnAFluidCentredPagePicksTheTileUnderThePointer() throws Exception {
		List<String> picked = onFx(() -> {
			BoardGridPane board = board();
			List<String> cells = new ArrayList<>();
			for (Node node : board.lookupAll("*")) {
				if (node instanceof TileBase tile && tile.getRow() == 0) {
					Point2D centre = tile.localToScreen(tile.getWidth() / 2, tile.getHeight() / 2);
					ActionContext cell = board.cellAt((int) centre.getX(), (int) centre.getY());
					cells.add(tile.getCol() + " -> " + cell.col);
				}
			}
			cells.sort(null);
			return cells;
		});
		assertEquals(List.of("0 -> 0", "1 -> 1", "2 -> 2", "3 -> 3"), picked);
	}

	@Test
	void aDroppedFileWithoutADotNamesItsButtonWhole(@TempDir Path dir) throws Exception {
		String path = Files.writeString(dir.resolve("run"), "").toString();
		String name = onFx(() -> {
			board().page.setButton(0, 1, new ButtonList()); // an empty tile: no question is asked
			board().onPathDrop(path, 0, 1); // the services do not answer here: no icon after 3 s
			return board().page.getButton(0, 1).getName();
		});
		assertEquals("run", name);
	}
}
