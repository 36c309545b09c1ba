/*
 * Edits a single-line string in which placeholder codes starting with "$" are shown as tag nodes
 * between plain text fields. setText stores the string, and rebuild splits it into alternating
 * text and tag segments using parseSegments, findTagStart and substringUntil, then creates one
 * TextField, ClickTag, ControlledTag or TagChip per segment in row. After any edit, getFullText
 * rebuilds the string from the nodes in row order and passes it to the listener. Insertions from
 * the add button menu and from the Ctrl or Cmd digit shortcuts turn the caret into an absolute
 * index using caretOffsetInRow and caretOffset, splice the string, rebuild and refocus with
 * focusAt.
 */
package app.core.editor;

import java.util.ArrayList;

import app.core.launcher.ControlType;
import app.core.launcher.Segment;
import app.core.launcher.SegmentType;
import app.core.localstates.LocalStateRegistry;
import app.core.menu.StateMenu;
import app.core.state.State;
import app.core.state.StateRegistry;
import app.desktop.ColorUtils;
import app.desktop.MouseControl;
import app.desktop.StringUtils;
import app.desktop.UiStyle;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexRange;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Holds two children in order: row with the token nodes, then the add button. The text field is
 * what rebuild parses. After each edit it is reassigned from getFullText, so the nodes and the
 * string stay in step.
 */
public final class TagEditor extends HBox {

    // Main container holding tokens
    HBox row = new HBox();
    /**
     * Opens the state menu. The chosen state's placeholder is inserted at the remembered caret
     * position.
     */
    private Button addButton = new Button("+");

    // Full text
    String text = "";
    /**
     * Set by setColors and passed to each TagChip created in rebuild.
     */
    private String borderColor = "";
    private String backgroundColor = "";
    /**
     * A darker shade of the background, computed in setColors and passed to every tag node when
     * rebuild creates it. Nodes built before a later setColors call keep the old color until the
     * next rebuild.
     */
    private String tagColor = "";

    // Overflow counters
    private int rightOverflow = 0;
    /**
     * Both counters are shared by all text fields. The caret listener raises a counter each time a
     * field's caret lands on its end (right) or start (left), and resets it to 0 when the caret
     * leaves that edge. The arrow-key handler moves into the neighbouring field only once the
     * counter is above 1.
     */
    private int leftOverflow = 0;

    // Track focused field + caret
    private TextField focusedField = null;
    /**
     * Caret position inside focusedField, recorded on focus change, click and arrow keys.
     * caretOffsetInRow plus this value gives the absolute index in the full string. It is reset to
     * 0 after an insertion, because rebuild replaces the field it referred to.
     */
    private int caretOffset = 0;

    // Change callback
    ValueChangeListener listener = null;
    /**
     * Set by the drag handler and read on release to tell a plain click from a drag selection.
     */
    private boolean dragged = false;
    /**
     * Scene coordinates of the last press in row; the drag handler uses them as the fixed end of
     * the selection.
     */
    private Point2D pressPoint = null;

    // Create new TagEditor
    public TagEditor(ValueChangeListener valueListener) {
        // Setup callback
        this.listener = valueListener;

        // Consume drag detection: dragging is only used for text selection.
        row.addEventFilter(MouseEvent.DRAG_DETECTED, event -> event.consume());

        // Dragging: select text
        row.setOnMouseDragged(event -> {
            // Marks the gesture as a drag so the release handler does not move focus to the last
            // field.
            dragged = true;

            // Only text fields can hold a selection; tag nodes are skipped.
            for (Node child : row.getChildren()) {
                if (!(child instanceof TextField)) continue;

                TextField field = (TextField) child;
                // The pointer is hit-tested in each field's own coordinates, so the first field
                // under the pointer gets the selection.
                Point2D inField = field.sceneToLocal(event.getSceneX(), event.getSceneY());
                if (!field.contains(inField)) continue;

                // Map field-local x → character index, then build a selection anchored at the press point
                field.requestFocus();
                // The press point is mapped into this same field. If the press was in another
                // field, its x falls outside the field, and caretIndexAt clamps the anchor to 0 or
                // the text length.
                int anchor = caretIndexAt(field, field.sceneToLocal(pressPoint).getX());
                int current = caretIndexAt(field, inField.getX());
                field.selectRange(anchor, current);
                break; // only one field at a time
            }
            // Consumed so the drag does not reach handlers above row.
            event.consume();
        });

        // Mouse interactions
        row.setOnMousePressed(event -> {
            // Records the anchor for a possible drag and clears the drag flag for the new gesture.
            pressPoint = new Point2D(event.getSceneX(), event.getSceneY());
            dragged = false;
        });

        row.setOnMouseEntered(event -> {
            row.setCursor(Cursor.TEXT);
        });

        row.setOnMouseExited(event -> {
            row.setCursor(Cursor.DEFAULT);
        });

        // A release without a drag counts as a click on the row's empty space. It focuses the last
        // text field with the caret at its end, so a click anywhere in the box starts typing after
        // the existing text.
        row.setOnMouseReleased(event -> {
            // Was it a click? If so focus the last field
            if (!dragged) {
                // Re-focus last TextField and place caret at the end
                int last = row.getChildren().size() - 1;
                // Searches from the end, because tag nodes can come last in row.
                for (int i = last; i >= 0; i--) {
                    if (row.getChildren().get(i) instanceof TextField) {
                        // i is copied because the lambda can only capture effectively final
                        // locals.
                        final int idx = i;

                        // The focus change is deferred to a later pulse. The child is looked up
                        // again by index at that time.
                        Platform.runLater(() -> {
                            TextField last2 = (TextField) row.getChildren().get(idx);
                            last2.requestFocus();
                            last2.positionCaret(last2.getText().length());
                        });
                        break;
                    }
                }
            }
            // reset flag and consume
            dragged = false;
            // Consumed so the release does not travel past row.
            event.consume();

        });

        // Fixes the box
        row.setMinWidth(50);
        // row is added before the add button, so the button sits at the right edge.
        this.getChildren().add(row);

        // The menu callback runs later through runLater. It reads the caret state at that moment,
        // after the click on the button has taken focus from the text field.
        addButton.setOnAction(event -> {
            ContextMenu menu = StateMenu.create(StringUtils.getStates(this), state -> {
                Platform.runLater(() -> {
                    // Insert placeholder at caret
                    String oldText = getFullText();
                    // Absolute insert index: the length of everything before the remembered field,
                    // plus the caret inside it. Example: row "ab", tag "${x}", focused "cd" with
                    // caretOffset 1 gives 2 + 4 + 1 = 7, between "c" and "d". With no field
                    // remembered, the index is the full length, so the placeholder is appended.
                    int caretIndex = caretOffsetInRow() + caretOffset;
                    text = oldText.substring(0, caretIndex) + state.getPlaceholder() + oldText.substring(caretIndex);
                    // The old field is discarded by rebuild, so its caret offset no longer
                    // applies.
                    caretOffset = 0;

                    // Rebuild UI with the new text
                    TagEditor.this.rebuild();

                    // Notify listeners
                    text = getFullText();
                    // text is re-read from the new nodes, so the listener gets exactly what the
                    // rebuilt row shows.
                    if (TagEditor.this.listener != null)
                        TagEditor.this.listener.onValueChanged(TagEditor.this.text);
                });
            }, true);

            // The menu is shown at the screen position reported by MouseControl, not anchored to
            // the button.
            menu.show(addButton.getScene().getWindow(), MouseControl.getMouseX(), MouseControl.getMouseY());
        });
        // Added after row, so it always renders to the right of the tokens.
        this.getChildren().add(addButton);

        // Box height
        UiStyle.setPaneHeight(this, 27);
    }


    // Helper: map x position within a TextField to a caret index
    private static int caretIndexAt(TextField tf, double xInField) {
        // Converts an x position to a character index by assuming every character has the same
        // width. Example: width 100, 10 characters, x 37 gives (37 / 100) * 10 = 3.7, truncated to
        // 3. The result is clamped to 0..len, so negative or too-large x values map to the ends.
        int len = tf.getText().length();
        double w = tf.getWidth();
        int idx = (int) ((xInField / w) * len);
        return Math.max(0, Math.min(len, idx));
    }

    // Set full text
    public final void setText(String text) {
        // Does not notify the listener; only user edits inside the editor do.
        this.text = text;
        rebuild();
    }

    // Rebuild UI structure
    final void rebuild() {
        // Every node is discarded, so any focus, selection or caret in the old fields is lost;
        // callers that need it back call focusAt afterwards.
        row.getChildren().clear();

        // Get text
        if (this.text == null) {
            this.text = "";
        }
        // Segments come back in text order, starting with a text segment, with a text segment
        // between any two tags and one at the end.
        ArrayList<Segment> segments = parseSegments();

        // Iterate over segments
        int position = 0;
        // Each segment adds exactly one child, so position equals the new child's index in row.
        // The arrow-key handlers rely on this.
        for (Segment segment : segments) {
            // A per-iteration copy that the key handler lambdas can capture.
            int segmentPosition = position;
            int length = segment.getText().length();

            // Create a node per segment
            switch (segment.getType()) {
                case TYPE_TAG_WITH_CONTROLS: {
                    ControlledTag toke = new ControlledTag(segment, 0, new ControlledTag.ControlledTagCallback() {
                        @Override
                        public void onDelete(ControlledTag tag) {
                            // Deferred so the node is not removed from row inside its own event
                            // handling.
                            Platform.runLater(() -> {
                                // Keep caret
                                int caretIndex = offsetOf(null, tag, null);
                                row.getChildren().remove(tag);
                                text = getFullText();
                                rebuild();
                                focusAt(Math.min(caretIndex, text.length()));
                                if (TagEditor.this.listener != null)
                                    TagEditor.this.listener.onValueChanged(text);
                            });
                        }

                        @Override
                        public void onEditStart(ControlledTag tag) {
                        }

                        @Override
                        public void onTokenCanChanged(ControlledTag tag, String newCan) {
                            // Only the string is refreshed; the row is not rebuilt, so the tag and
                            // its caret stay in place while it is edited.
                            text = getFullText();
                            if (TagEditor.this.listener != null)
                                TagEditor.this.listener.onValueChanged(TagEditor.this.text);
                        }

                        @Override
                        public void onTokenTooltipChanged(ControlledTag tag, String newTooltip) {
                            text = getFullText();
                            if (TagEditor.this.listener != null)
                                TagEditor.this.listener.onValueChanged(TagEditor.this.text);
                        }
                    }, tagColor);

                    row.getChildren().add(toke);
                    break;
                }

                case TYPE_TAG_WITH_JSON_SELECTOR: {
                    TagChip toke = new TagChip(segment, 0, new TagChip.JsonTagCallback() {
                        @Override
                        public void onDelete(TagChip tag) {
                            // Same flow as the ControlledTag delete: measure the offset, remove
                            // the chip, re-derive text, rebuild, refocus, then notify.
                            Platform.runLater(() -> {
                                int caretIndex = offsetOf(null, null, tag);
                                row.getChildren().remove(tag);
                                text = getFullText();
                                rebuild();
                                focusAt(Math.min(caretIndex, text.length()));
                                if (TagEditor.this.listener != null)
                                    TagEditor.this.listener.onValueChanged(text);
                            });
                        }

                        @Override
                        public void onEditStart(TagChip tag) {
                        }

                        @Override
                        public void onTokenJsonChanged(TagChip tag, String newJson) {
                            text = getFullText();
                            if (TagEditor.this.listener != null)
                                TagEditor.this.listener.onValueChanged(TagEditor.this.text);
                        }

                        @Override
                        public void onTokenSelectorChanged(TagChip tag, String newJson) {
                            // Rebuild with the new selector
                            row.getChildren().remove(tag);
                            rebuild();
                            text = getFullText();
                            if (TagEditor.this.listener != null)
                                TagEditor.this.listener.onValueChanged(TagEditor.this.text);
                        }
                    }, tagColor, borderColor);

                    row.getChildren().add(toke);

                    break;
                }

                case TYPE_TAG: {
                    // In this delete flow the listener is notified before rebuild, and no field is
                    // refocused afterwards.
                    ClickTag toke = new ClickTag(segment.getText(), 0, clickTag -> {
                        Platform.runLater(() -> {
                            int caretIndex = offsetOf(clickTag, null, null);

                            row.getChildren().remove(clickTag);

                            text = getFullText();
                            if (TagEditor.this.listener != null)
                                TagEditor.this.listener.onValueChanged(text);
                            rebuild();
                        });
                    }, tagColor);

                    row.getChildren().add(toke);
                    break;
                }

                case TYPE_TEXT: {
                    // Plain text segment. It is transparent with white text and sized to its
                    // content by fitWidth, so it looks like part of one continuous line.
                    TextField textField = new TextField();

                    // Style
                    textField.setFont(new Font("Roboto", 13));
                    textField.setStyle(
                            "-fx-text-fill:#ffffff; -fx-background-color:transparent;"
                    );

                    // Padding
                    textField.setPadding(new Insets(3, 0, 0, 0));

                    // Set text
                    textField.setText(segment.getText());

                    // Track focus
                    textField.focusedProperty().addListener((obs, oldVal, newVal) -> {
                        // The focus property changes both when a field gains and when it loses
                        // focus. focusedField therefore holds the last field whose focus changed,
                        // which keeps it valid after focus moves to the add button or menu.
                        focusedField = textField;
                        caretOffset = textField.getCaretPosition();
                        System.err.println("caret: " + caretOffset);
                    });

                    // Track text content
                    textField.textProperty().addListener((obs, oldText, newText) -> {
                        System.out.println("Textfield changed");
                        // A change that differs only in letter case returns early. Example: "abc"
                        // becoming "ABC" is not re-derived, refitted or reported to the listener.
                        if (oldText != null && oldText.equalsIgnoreCase(newText)) return;
                        text = getFullText();
                        // Resizes the field on every change, because fitWidth fixes its min, pref
                        // and max widths to the current content.
                        fitWidth(textField, 5);

                        // Update callback
                        if (listener != null) listener.onValueChanged(text);

                        // Check for local variables
                        if (newText.contains("$")) {

                        }

                    });

                    // Detect arrow keys and shortcuts
                    textField.setOnKeyPressed(event -> {

                        // Catch event: Right Arrow
                        if (event.getCode() == KeyCode.RIGHT) {

                            // Double-check box: continue into next box
                            if (rightOverflow > 1) {
                                // Find next textfield
                                int index = 0;
                                // Finds the first TextField whose index in row is after this
                                // field's segmentPosition; tag nodes in between are skipped.
                                for (Node child2 : row.getChildren()) {

                                    // Past this segment
                                    if (index > segmentPosition) {
                                        if (child2 instanceof TextField) {

                                            // Put caret
                                            Platform.runLater(() -> {
                                                ((TextField) child2).requestFocus();
                                                ((TextField) child2).positionCaret(0);
                                                // Moving in from the left puts the caret at 0.
                                                // Bumping leftOverflow means a quick LEFT press can
                                                // return to the previous field.
                                                leftOverflow++;
                                            });
                                            break;
                                        }
                                    }
                                    index++;
                                }
                            } else if (rightOverflow > 0) {
                                // Example: typing to the end sets rightOverflow to 1, the first
                                // RIGHT press raises it to 2, and the second RIGHT press crosses
                                // into the next field.
                                rightOverflow++;
                            } else {
                                // Caret not at an edge: the current position is recorded for later
                                // insertions.
                                caretOffset = textField.getCaretPosition();
                            }
                        } else if (event.getCode() == KeyCode.LEFT) {
                            // Double-check box: continue into previous box
                            if (leftOverflow > 1) {
                                // Find previous textfield
                                for (int i = row.getChildren().size(); i >= 0; i--) {

                                    // Before this segment
                                    if (i < segmentPosition) {
                                        Node child2 = row.getChildren().get(i);
                                        if (child2 instanceof TextField) {

                                            // Put caret
                                            Platform.runLater(() -> {
                                                ((TextField) child2).requestFocus();
                                                ((TextField) child2).positionCaret(((TextField) child2).getLength());
                                                // The caret is placed at the previous field's end,
                                                // and rightOverflow is raised so RIGHT can come back
                                                // quickly.
                                                rightOverflow++;
                                            });
                                            break;
                                        }
                                    }
                                }
                            } else if (leftOverflow > 0) {
                                // Same two-press rule as RIGHT, mirrored for the start of the
                                // field.
                                leftOverflow++;
                            } else {
                                caretOffset = textField.getCaretPosition();
                            }

                        } else if (event.getCode() == KeyCode.DIGIT1 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState01.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT2 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState02.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT3 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState03.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT4 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState04.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT5 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState05.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT6 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState06.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT7 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState07.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT8 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState08.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT9 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState09.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT0 && (event.isControlDown() || event.isMetaDown()) && event.isShiftDown()) {
                            insertText(LocalStateRegistry.paramState10.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT1 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState01.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT2 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState02.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT3 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState03.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT4 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState04.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT5 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState05.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT6 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState06.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT7 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState07.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT8 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState08.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT9 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState09.enabledMode1);
                        } else if (event.getCode() == KeyCode.DIGIT0 && (event.isControlDown() || event.isMetaDown())) {
                            insertText(LocalStateRegistry.genericState10.enabledMode1);
                        } else if (event.getCode() == KeyCode.ENTER) {
                            // Enter is consumed so the key press stops at the field and does not
                            // bubble to parent handlers.
                            event.consume();
                        }
                    });

                    // Catch event: Mouse clicks
                    textField.setOnMouseClicked(event -> {
                        System.out.println("Clicked textfield");
                        // A click at the end raises rightOverflow and a click at the start raises
                        // leftOverflow. An empty field matches the end test first, so only
                        // rightOverflow rises.
                        if (textField.getCaretPosition() == textField.getText().length())
                            rightOverflow++;
                        else if (textField.getCaretPosition() == 0)
                            leftOverflow++;
                        else {
                            caretOffset = textField.getCaretPosition();
                            System.err.println("caret (2): " + caretOffset);
                        }
                    });
                    // Fires only when the position actually changes, so the counters grow once per
                    // move onto an edge, not on every key press.
                    textField.caretPositionProperty().addListener((obs, oldPos, newPos) -> {
                        if (textField.getCaretPosition() == textField.getText().length())
                            rightOverflow++;
                        else
                            rightOverflow = 0;
                        if (textField.getCaretPosition() == 0)
                            leftOverflow++;
                        else
                            leftOverflow = 0;
                    });

                    // Fix width
                    fitWidth(textField, 5);

                    // Add to container
                    row.getChildren().add(textField);
                }
            }
            // Advances in step with each child added, keeping position equal to the row index.
            position++;
        }
    }

    /**
     * Replaces the selection in the remembered field with insertText. It works on the whole
     * string, then rebuilds, so the inserted text may be parsed as a tag. focusedField must be
     * set, since its selection and caret are read.
     */
    private void insertText(String insertText) {
        Platform.runLater(() -> {

            // Get selection
            IndexRange sel = focusedField.getSelection();
            String oldText = getFullText();

            // Replace selection with the inserted text
            int position = caretOffsetInRow();
            // The field's start offset minus its live caret plus caretOffset; when the two carets
            // match, this is just the field's start. Example: field starts at 6, caret 2,
            // caretOffset 2, selection [1,2] gives start 7 and end 8, so one character is
            // replaced.
            int absoluteOffset = (position - focusedField.getCaretPosition()) + caretOffset;
            int selectionOffsetStart = absoluteOffset + sel.getStart();
            int selectionOffsetEnd = absoluteOffset + sel.getEnd();

            // With an empty selection, start equals end and the text is inserted without removing
            // anything.
            text = oldText.substring(0, selectionOffsetStart) +
                    insertText +
                    oldText.substring(selectionOffsetEnd);

            // The old field is replaced by rebuild, so its caret offset is cleared.
            caretOffset = 0;

            // Rebuild UI with the new text
            rebuild();

            // Notify listeners
            text = getFullText();
            if (listener != null) listener.onValueChanged(text);

            // Focus the field after the inserted text
            focusAt(selectionOffsetStart + insertText.length());
        });
    }
    /**
     * Focuses the first text field whose end lies past position, with the caret at its start. Tags
     * only add their length. Example: "ab", "${x}", "cd" with position 6 gives 2, then 6, then 8 >
     * 6, so "cd" is focused. Position 1 focuses "ab" at caret 0. If position equals the full
     * length, no field gets focus.
     */
    private void focusAt(int position) {
        int offset = 0;
        // Stays true across tags, so a position inside a tag focuses the next text field after it.
        boolean applied = false;

        for (Node child : row.getChildren()) {
            if (child instanceof TextField) {
                TextField tf = (TextField) child;
                offset += tf.getText().length();
                if (offset > position) {
                    applied = true;
                }
                if (applied) {
                    tf.requestFocus();
                    tf.positionCaret(0);
                    // Always 0 here, because the caret was just placed at the start.
                    caretOffset = tf.getCaretPosition();
                    break;
                }
                continue;
            }
            if (child instanceof ControlledTag) {
                offset += ((ControlledTag) child).getTagText().length();
                if (offset > position) {
                    applied = true;
                }
                continue;
            }
            if (child instanceof TagChip) {
                offset += ((TagChip) child).toTagText().length();
                if (offset > position) {
                    applied = true;
                }
                continue;
            }
            if (child instanceof ClickTag) {
                offset += ((ClickTag) child).getTagText().length();
                if (offset > position) {
                    applied = true;
                }
                continue;
            }

        }
    }

    // Given token semantics; returns text length BEFORE the token in children.
    private int offsetOf(ClickTag tag, ControlledTag controlled, TagChip chip) {
        // Sums node text lengths in row order until the given tag node is reached. Only the
        // non-null argument is compared, so each caller passes exactly one node and nulls for the
        // rest.
        int offset = 0;
        for (Node child : row.getChildren()) {
            if (child instanceof TextField) {
                offset += ((TextField) child).getText().length();
                continue;
            }
            if (child instanceof ControlledTag) {
                if (controlled != null && child.equals(controlled)) return offset;
                offset += ((ControlledTag) child).getTagText().length();
                continue;
            }
            if (child instanceof TagChip) {
                if (chip != null && child.equals(chip)) return offset;
                offset += ((TagChip) child).toTagText().length();
                continue;
            } else if (child instanceof ClickTag) {
                if (tag != null && child.equals(tag)) return offset;
                offset += ((ClickTag) child).getTagText().length();
                continue;
            }
        }
        // if token not found, return current offset
        return offset;
    }

    /**
     * Builds the editor's string from the row by concatenating each node's text in display order.
     * Children of other types contribute nothing.
     */
    final String getFullText() {
        String text = "";
        for (Node child : row.getChildren()) {
            if (child instanceof TextField) {
                text += ((TextField) child).getText();
            } else if (child instanceof ClickTag) {
                text += ((ClickTag) child).getTagText();
            } else if (child instanceof ControlledTag) {
                text += ((ControlledTag) child).getTagText();
            } else if (child instanceof TagChip) {
                text += ((TagChip) child).toTagText();
            }
        }
        return text;
    }

    /**
     * Returns the total length of the nodes before the focused or remembered text field. If
     * neither is found, it returns the full string length, so callers insert at the end.
     */
    private int caretOffsetInRow() {
        int offset = 0;
        for (Node child : row.getChildren()) {
            if (child instanceof TextField) {
                TextField field = (TextField) child;
                // focusedField covers the case where focus has already moved elsewhere, such as to
                // the add button or the state menu.
                if (field.isFocused() || focusedField == field) {
                    return offset;
                } else {
                    offset += field.getLength();
                }
            } else if (child instanceof ClickTag) {
                offset += ((ClickTag) child).getTagText().length();
            } else if (child instanceof ControlledTag) {
                offset += ((ControlledTag) child).getTagText().length();
            } else if (child instanceof TagChip) {
                offset += ((TagChip) child).toTagText().length();
            }
        }
        return offset;
    }

    /**
     * Returns the index of the earliest recognized tag start in text, or -1 if none is found. Each
     * fixed prefix is checked, and then a general state lookup is tried for the first "$".
     */
    private static int findTagStart(String text) {
        // Sentinel meaning not found; any real index is smaller.
        int next = 99999999;

        // Local variables
        if (text.indexOf("$local{") >= 0 && text.indexOf("$local{") < next)
            next = text.indexOf("$local{");
        if (text.indexOf("$local2{") >= 0 && text.indexOf("$local2{") < next)
            next = text.indexOf("$local2{");
        if (text.indexOf("${") >= 0 && text.indexOf("${") < next)
            next = text.indexOf("${");

        // Audio
        if (text.indexOf("$AudioOutVolume{") >= 0 && text.indexOf("$AudioOutVolume{") < next)
            next = text.indexOf("$AudioOutVolume{");
        if (text.indexOf("$AudioOutMute{") >= 0 && text.indexOf("$AudioOutMute{") < next)
            next = text.indexOf("$AudioOutMute{");
        if (text.indexOf("$AudioInVolume{") >= 0 && text.indexOf("$AudioInVolume{") < next)
            next = text.indexOf("$AudioInVolume{");
        if (text.indexOf("$AudioInMute{") >= 0 && text.indexOf("$AudioInMute{") < next)
            next = text.indexOf("$AudioInMute{");

        // Custom DateTime
        if (text.indexOf("$DateTimeCustom{") >= 0 && text.indexOf("$DateTimeCustom{") < next)
            next = text.indexOf("$DateTimeCustom{");

        // General substitution cases
        if (text.indexOf("$") >= 0 && text.indexOf("$") < next) {
            int start = text.indexOf("$");
            if (start != -1) {
                // The candidate code runs from the "$" to the next space or the end of text.
                int end = text.indexOf(" ", start);
                if (end == -1)
                    end = text.length();
                if (end > start) {
                    String code = text.substring(start, end);
                    State state = StateRegistry.getInstance().findState(code.trim());
                    if (state == null) {
                        // Drops one trailing character per lookup until a state matches. The loop
                        // stops after trying a code shorter than 4 characters. Example: "$Foo,"
                        // fails, then "$Foo" matches if it is registered.
                        while (state == null) {
                            code = code.substring(0, code.length() - 1);
                            state = StateRegistry.getInstance().findState(code.trim());
                            if (code.length() < 4) break;
                        }
                        if (state != null) {
                            next = text.indexOf("$");
                        }
                    } else {
                        next = text.indexOf("$");
                    }
                }
            }
        }

        // Check
        if (next > 99999998) return -1;
        return next;
    }

    /**
     * Splits text into segments, each tag preceded by a text segment, which may be empty. A
     * TextField therefore always exists before, between and after tags for typing. Scanning stops
     * when no "$" remains or findTagStart finds no tag.
     */
    private ArrayList<Segment> parseSegments() {
        ArrayList<Segment> tokens = new ArrayList<>();

        // Parse text
        boolean previousItemAtEnd = false;
        String remainingText = text;
        while (remainingText.indexOf("$", 0) >= 0) {
            int next = findTagStart(remainingText);

            // Nothing
            if (next == -1) {
                // The rest of the text goes in one text segment. The trailing segment appended
                // after the loop is then empty. Example: "cost $5" with no matching state gives
                // [text "cost $5", text ""].
                tokens.add(new Segment(SegmentType.TYPE_TEXT, remainingText));
                remainingText = "";
                continue;
            }

            // Text before the tag
            if (next > 0) {
                String before = remainingText.substring(0, next);
                tokens.add(new Segment(SegmentType.TYPE_TEXT, before));
                remainingText = remainingText.substring(next);
            } else {
                // A tag at index 0 still gets an empty text segment in front of it, so two
                // adjacent tags get an empty field between them.
                tokens.add(new Segment(SegmentType.TYPE_TEXT, ""));
            }

            // ${}
            if (remainingText.startsWith("$local{")) {
                // substringUntil includes the closing brace. Example: "${abc} rest" gives tag
                // "${abc}" and leaves " rest". With no "}", the tag takes the whole rest of the
                // text.
                String tag = substringUntil(remainingText, "}");
                tokens.add(new Segment(SegmentType.TYPE_TAG, tag));
                remainingText = remainingText.substring(tag.length());
                continue;

            } else if (remainingText.startsWith("${")) {
                String tag = substringUntil(remainingText, "}");
                tokens.add(new Segment(SegmentType.TYPE_TAG, tag));
                remainingText = remainingText.substring(tag.length());
                continue;

                // Audio: out
            } else if (remainingText.startsWith("$AudioOutVolume{")) {
                String tag = substringUntil(remainingText, "}");
                tokens.add(new Segment(SegmentType.TYPE_TAG, tag));
                remainingText = remainingText.substring(tag.length());
                continue;

            } else if (remainingText.startsWith("$AudioOutMute{")) {
                String tag = substringUntil(remainingText, "}");
                tokens.add(new Segment(SegmentType.TYPE_TAG, tag));
                remainingText = remainingText.substring(tag.length());
                continue;

                // Audio: in
            } else if (remainingText.startsWith("$AudioInVolume{")) {
                String tag = substringUntil(remainingText, "}");
                tokens.add(new Segment(SegmentType.TYPE_TAG, tag));
                remainingText = remainingText.substring(tag.length());
                continue;

            } else if (remainingText.startsWith("$AudioInMute{")) {
                String tag = substringUntil(remainingText, "}");
                tokens.add(new Segment(SegmentType.TYPE_TAG, tag));
                remainingText = remainingText.substring(tag.length());
                continue;
            }

            // ${{}}
            else if (remainingText.startsWith("$local2{")) {
                // The delimiter here is "}}", and substringUntil returns up to and including only
                // the first "}". One more "}" is appended so the segment covers both braces.
                // Example: "$local2{x{y}}z" gives tag "$local2{x{y}", segment "$local2{x{y}}",
                // remaining "z". Without a "}}" the tag is the whole rest of the text.
                String tag = substringUntil(remainingText, "}}");
                if (tag.length() < remainingText.length()) tag = tag + "}";
                tokens.add(new Segment(SegmentType.TYPE_TAG_WITH_JSON_SELECTOR, tag, ControlType.TYPE_TEXT_FIELD));
                remainingText = remainingText.substring(tag.length());
                continue;
            }

            // Custom date/time with controls
            else if (remainingText.startsWith("$DateTimeCustom{")) {
                String tag = substringUntil(remainingText, "}");
                // Also passes the prefix and suffix around the editable part, which ControlledTag
                // receives through the segment.
                tokens.add(new Segment(SegmentType.TYPE_TAG_WITH_CONTROLS, tag, "$DateTimeCustom{", "}", ControlType.TYPE_TEXT_FIELD));
                remainingText = remainingText.substring(tag.length());
                continue;

                // Legacy state names
            } else {
                // The candidate runs up to and including the first space or "$" after position 0.
                // If neither is found, it is the whole remaining text, and previousItemAtEnd
                // records that.
                String tag = substringUntil(remainingText, " ", "$");
                if (tag.length() == remainingText.length()) {
                    previousItemAtEnd = true;
                }

                // Parse up to first space
                State state = StateRegistry.getInstance().findState(tag.trim());
                if (state != null) {
                    tokens.add(new Segment(SegmentType.TYPE_TAG, tag.trim()));
                    if (previousItemAtEnd) {
                        previousItemAtEnd = false;
                        remainingText = "";
                    } else
                        remainingText = remainingText.substring(tag.length() - 1);
                } else {
                    String newText = tag;
                    while (state == null) {
                        // Trims one trailing character per lookup, as findTagStart does. Example:
                        // from "$Foo, x", the candidate "$Foo, " is trimmed until "$Foo" matches
                        // (if registered), leaving ", x".
                        newText = newText.substring(0, newText.length() - 1);
                        state = StateRegistry.getInstance().findState(newText.trim());
                        if (state != null) {
                            previousItemAtEnd = false;
                        }
                        if (newText.length() < 4) break;
                    }
                    if (state != null) {
                        tokens.add(new Segment(SegmentType.TYPE_TAG, newText.trim()));
                        if (previousItemAtEnd) {
                            previousItemAtEnd = false;
                            remainingText = "";
                        } else
                            remainingText = remainingText.substring(newText.length());
                    } else
                        remainingText = remainingText.substring(1);
                }
            }
        }

        // Ensure the list starts with a text segment
        if (tokens.size() > 0 && tokens.get(0).getType() != SegmentType.TYPE_TEXT)
            tokens.add(0, new Segment(SegmentType.TYPE_TEXT, ""));

        // Trailing text
        tokens.add(new Segment(SegmentType.TYPE_TEXT, remainingText));

        return tokens;
    }

    /**
     * Returns text up to and including the first character of the earliest delimiter found from
     * index 1, or the whole text if none is found. Searching from 1 skips a delimiter at position
     * 0, such as the leading "$". For "}}", only one brace is included.
     */
    private static String substringUntil(String text, String... delimiters) {
        int nextDelimiter = 9999999;

        for (String delimiter : delimiters) {
            // Each delimiter is searched separately and the smallest index wins, no matter the
            // argument order.
            int delimiterLocation = text.indexOf(delimiter, 1);

            // Has delimiter
            if (delimiterLocation >= 0 && delimiterLocation < nextDelimiter) {
                nextDelimiter = delimiterLocation;
            }
        }

        // Return text
        if (nextDelimiter < 0 || nextDelimiter > 9999998) return text;
        else return text.substring(0, nextDelimiter + 1);
    }


    // HELPER: set text box width
    private static void fitWidth(TextField textField, int minWidth) {
        // Measures the content with a Text node in the field's font, then adds horizontal padding
        // and 1 pixel. The result is at least minWidth, so an empty field stays clickable.
        Text text = new Text(textField.getText());
        text.setFont(textField.getFont());
        double width = text.getLayoutBounds().getWidth() + textField.getPadding().getLeft() + textField.getPadding().getRight() + 1;
        width = Math.max(width, minWidth);
        // Pref, min and max are all set to one value, so the HBox cannot stretch or shrink the
        // field.
        textField.setPrefWidth(width);
        textField.setMinWidth(width);
        textField.setMaxWidth(width);

        textField.positionCaret(textField.getCaretPosition());
    }

    // Set colors
    public final void setColors(String backgroundColor, String borderColor) {
        // Color.web accepts web color strings and throws IllegalArgumentException for one it
        // cannot parse, leaving the two fields already assigned.
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;

        // Tag color
        this.tagColor = ColorUtils.toWebColor(Color.web(backgroundColor).darker());

        // Style
        this.setStyle("-fx-background-color: " + backgroundColor + ";" +
                "-fx-background-radius: 5px; ");

        // Padding
        this.setPadding(new Insets(0, 0, 0, 8));
        // The right padding leaves space before the add button; the left padding comes from the
        // outer box set just above.
        row.setPadding(new Insets(3, 8, 3, 0));

        // Add button
        addButton.setStyle(
                "-fx-background-color: " + backgroundColor + ";" +
                        "\t-fx-pref-height: 26px;" +
                        "\t-fx-min-height: 26px;\t-fx-max-height: 26px;" +
                        "\t-fx-pref-width: 26px;\t-fx-min-width: 26px;" +
                        "-fx-font-size: 16;" +
                        "-fx-padding: 0 0 0 0;" +
                        "-fx-border-width: 0px 0px 0px 1px;" +
                        "-fx-border-color: white white white " + borderColor + ";" +
                        "-fx-border-style: hidden hidden hidden solid;" +
                        "-fx-background-radius: 0 5 5 0;" +
                        "-fx-text-fill: #ffffff;");
    }

    // Get text
    public final String getText2() {
        // Returns the stored string, which each editing path reassigns from getFullText.
        return this.text;
    }
}
