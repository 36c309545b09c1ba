/*
 * Handles the mouse release on one tile, which knows its cell's column and row. The secondary
 * button opens the context menu. For the primary button, the board's drag flag and the tile's drag
 * offset are cleared first. Then a Ctrl release (Meta on Mac) toggles the cell's selection and a
 * click opens the action window. A drag that ends over another cell swaps the two cells' buttons,
 * saves the page, rebuilds the board and broadcasts both changed cells.
 */
package app.board;

import app.core.connection.ConnectionManager;
import app.core.editor.TileBase;
import app.core.launcher.ActionContext;
import app.core.launcher.ButtonList;
import app.desktop.TrayManager;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Ends a press on a tile: the secondary button opens the context menu, Ctrl (Cmd on Mac) toggles
 * the button's selection, a click opens the button editor and a drag onto another cell swaps
 * the two buttons.
 */
final class ReleaseHandler implements EventHandler<MouseEvent> {
	private final BoardGridPane board;
	private final TileBase tile;
	private final int col;
	private final int row;

	ReleaseHandler(BoardGridPane board, TileBase tile, int col, int row) {
		this.board = board;
		this.tile = tile;
		this.col = col;
		this.row = row;
	}

	@Override
	public void handle(MouseEvent evt) {
		if (evt.getButton() == MouseButton.SECONDARY) {
			board.showContextMenu(col, row, evt);
			evt.consume();
			return;
		}
		if (evt.getButton() != MouseButton.PRIMARY) {
			return;
		}
		boolean ctrl = evt.isControlDown();
		if (TrayManager.isMac()) {
			ctrl = evt.isMetaDown();
		}
		// The flag is read and cleared in one step, so the drag ends whichever branch follows.
		boolean wasDragging = board.dragging.getAndSet(false);
		tile.setTranslateX(0);
		tile.setTranslateY(0);
		evt.consume();
		if (ctrl) {
			board.page.toggleSelection(col, row);
			return;
		}
		if (board.isClick(evt)) {
			board.showActionWindow(tile, col, row);
			return;
		}
		int index = (row * board.page.getColumns()) + col;
		if (wasDragging && board.dragIndex != index) {
			ActionContext to = board.cellFromIndex(board.dragIndex);
			ButtonList moved = board.page.getButton(col, row);
			ButtonList target = board.page.getButton(to.col, to.row);
			board.page.setButton(to.col, to.row, moved);
			board.page.setButton(col, row, target);
			board.page.save();
			board.rebuild();
			ConnectionManager.getInstance().broadcastPageUpdate(board.page, col, row);
			ConnectionManager.getInstance().broadcastPageUpdate(board.page, to.col, to.row);
		}
	}
}
