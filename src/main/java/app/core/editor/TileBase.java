package app.core.editor;

import app.core.launcher.ButtonList;

import java.io.File;

import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;

/**
 * Base of every tile in the button grid: its cell, selection and the drop target that hands
 * dropped files and premade controls to the callback set with setOnTap.
 */
public abstract class TileBase extends StackPane {
    protected boolean selected = false;
    /** Row of the tile; with slotIndex the key its loading slot is kept under. */
    protected int pageIndex = -1;
    /** Column of the tile. */
    protected int slotIndex = -1;
    private DropCallback dropCallback = null;

    public void setPosition(int col, int row) {
        this.slotIndex = col;
        this.pageIndex = row;
    }

    public int getCol() {
        return slotIndex;
    }

    public int getColumn() {
        return getCol();
    }

    public int getRow() {
        return pageIndex;
    }

    public abstract void applyItem(ButtonList buttonList, int prefWidth, int prefHeight, boolean enableHoverEffects, float fontSizePercent);

    public double prefWidth() {
        return getPrefWidth();
    }

    public double prefHeight() {
        return getPrefHeight();
    }

    public boolean isSelected() {
        return selected;
    }

    public void clearContent() {
        getChildren().clear();
    }

    public void reset() {
        this.dropCallback = null;
    }

    /**
     * Makes the tile a drop target: files and premade controls ("pmc-" plus the id, put on the
     * dragboard by the plug and play panel) go to the callback set with setOnTap.
     */
    public void initialize() {
        this.setOnDragOver((DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (dropCallback != null && (db.hasFiles() || (db.hasString() && db.getString().startsWith("pmc-")))) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }
            event.consume();
        });
        this.setOnDragDropped((DragEvent event) -> {
            Dragboard db = event.getDragboard();
            boolean done = false;
            if (dropCallback != null) {
                if (db.hasFiles() && !db.getFiles().isEmpty()) {
                    File file = db.getFiles().get(0);
                    dropCallback.onFileDropped(file.getAbsolutePath());
                    done = true;
                } else if (db.hasString() && db.getString().startsWith("pmc-")) {
                    dropCallback.onPremadeDropped(db.getString().substring(4));
                    done = true;
                }
            }
            event.setDropCompleted(done);
            event.consume();
        });
    }

    public void setOnTap(DropCallback callback) {
        this.dropCallback = callback;
    }
}
