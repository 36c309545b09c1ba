/*
 * Handles board mouse events: it records where the pointer is on screen, passes plain primary
 * presses to the board, and stops every event from propagating.
 */
package app.board;

import app.desktop.TrayManager;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

@SuppressWarnings({"NullAway", "DataFlowIssue", "CanBeFinal"})
final class BoardMouseHandler implements EventHandler<MouseEvent> {
    private BoardGridPane board;

    BoardMouseHandler(BoardGridPane board) {
        this.board = board;
    }

    @Override
    public void handle(MouseEvent cEvent) {
        // The screen point is updated before the filter below, so even ignored clicks move it; the
        // cast truncates, so 10.7 becomes 10.
        board.screenPoint.x = (int)cEvent.getScreenX();
        board.screenPoint.y = (int)cEvent.getScreenY();

        boolean ctrl = cEvent.isControlDown();

        // On Mac the Cmd key replaces Ctrl as the modifier, and Ctrl there is not checked.
        if(TrayManager.isMac())
            ctrl = cEvent.isMetaDown();

        // Ignore right clicks and Ctrl (Cmd on Mac) clicks
        if(!ctrl && !cEvent.isSecondaryButtonDown())
            board.onMousePressed(cEvent);

        // Consumed in all cases, including ignored clicks.
        cEvent.consume();
    }
}
