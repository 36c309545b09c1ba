/*
 * Places a given button list on the board at the cell named by a selection entry when executed.
 */
package app.board;

import app.core.launcher.ButtonList;
import app.core.launcher.SelectionEntry;
import app.desktop.Command;

@SuppressWarnings({"NullAway", "DataFlowIssue"})
final class BoardButtonMoveAction implements Command {
    private BoardGridPane board;
    private final ButtonList buttons;
    private final SelectionEntry placement;

    BoardButtonMoveAction(BoardGridPane board, ButtonList buttons, SelectionEntry placement) {
        this.board = board;
        this.buttons = buttons;
        this.placement = placement;
    }

    @Override
    public void execute() {
        // The position is read from the placement only at execute time, so the cell is wherever
        // the entry points when the command runs, with column passed before row.
        board.replaceButton(this.placement.position().col, this.placement.position().row, this.buttons);
    }
}
