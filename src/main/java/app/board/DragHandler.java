package app.board;

import app.core.editor.TileBase;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Moves the pressed tile with the pointer and keeps the board's drag cell and index on the cell
 * the tile is over.
 */
final class DragHandler implements EventHandler<MouseEvent> {
	private final BoardGridPane board;
	private final int gap;

	DragHandler(BoardGridPane board, int gap) {
		this.board = board;
		this.gap = gap;
	}

	@Override
	public void handle(MouseEvent evt) {
		if (!board.dragging.get() || evt.getButton() != MouseButton.PRIMARY || !(evt.getSource() instanceof TileBase)) {
			return;
		}
		TileBase tile = (TileBase) evt.getSource();
		tile.toFront();
		tile.setTranslateX(evt.getScreenX() - board.screenPoint.x);
		tile.setTranslateY(evt.getScreenY() - board.screenPoint.y);
		// The cell under the tile's centre, on the same lattice addPageButton places tiles on.
		int cornerOffset = (int) (board.page.getCornerRadius() * board.layout.getScale());
		double x = tile.getLayoutX() + tile.getTranslateX() + (board.tileWidth * 0.5d) - cornerOffset - board.offsetX;
		double y = tile.getLayoutY() + tile.getTranslateY() + (board.tileHeight * 0.5d) - cornerOffset - board.offsetY;
		int col = (int) Math.floor(x / (board.tileWidth + gap + board.spaceX));
		int row = (int) Math.floor(y / (board.tileHeight + gap + board.spaceY));
		if (col >= 0 && row >= 0 && col < board.page.getColumns() && row < board.page.getRows()) {
			board.dragCell.col = col;
			board.dragCell.row = row;
			board.dragIndex = (row * board.page.getColumns()) + col;
		}
		evt.consume();
	}
}
