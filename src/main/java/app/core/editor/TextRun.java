/*
 * Mutable fill, size and bold state that MarkupTextFlow changes token by token while parsing.
 */
package app.core.editor;

import javafx.scene.paint.Paint;

final class TextRun {
    Paint fill;
    double fontSize;
    boolean bold;

    TextRun(Paint fill, double fontSize, boolean bold) {
        this.fill = fill;
        this.fontSize = fontSize;
        this.bold = bold;
    }
}
