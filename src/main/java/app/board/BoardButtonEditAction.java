/*
 * Re-applies the button list the page holds at this action's cell to the board when executed, so
 * the board shows the page's current buttons for that cell.
 */
package app.board;

import app.desktop.Command;

@SuppressWarnings({"NullAway", "DataFlowIssue"})
final class BoardButtonEditAction implements Command {
    private BoardGridPane board;
    private final int row;
    private final int column;


    BoardButtonEditAction(BoardGridPane board, int row, int column) {
        this.board = board;
        this.row = row;
        this.column = column;
    }

    @Override
    public void execute() {
        // replaceButton and getButton take column before row, the reverse of the constructor's
        // order.
        board.replaceButton(this.column, this.row, board.page.getButton(this.column, this.row));
    }
}
