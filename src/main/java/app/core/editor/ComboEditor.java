package app.core.editor;

import javafx.scene.layout.HBox;

/**
 * The box of an action editor's multi-line script field, whose height follows its text.
 */
public class ComboEditor extends HBox {
}
