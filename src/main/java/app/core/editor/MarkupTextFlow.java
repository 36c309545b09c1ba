/*
 * Renders a string with lightweight inline markup as styled Text nodes in a TextFlow. Each setter
 * stores one style value, ignoring or replacing invalid input, and then rebuilds every child from
 * scratch. The rebuild scans the text for markup tokens and emits the plain text between them
 * using the current TextRun state. It keeps one stack for colours and one for sizes, so spans can
 * nest and each closer restores the outer value. Tokens that cannot be applied are shown as
 * literal text.
 */
package app.core.editor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.scene.text.TextFlow;

public final class MarkupTextFlow extends TextFlow {

    /**
     * Recognised tokens are "**" to toggle bold, [c#RRGGBB] or [c#RRGGBBAA] with [/c] for colour,
     * and [s=N] with a non-negative decimal N and [/s] for size; anything else is plain text.
     */
    private static final Pattern PT = Pattern
            .compile("(\\*\\*|\\[c#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?\\]|\\[/c\\]|\\[s=(?:\\d+(?:\\.\\d+)?|\\.\\d+)\\]|\\[/s\\])");

    private String text;

    private Paint fillPaint;

    private String fontFamily;
    private double fontSize;
    private FontWeight fontWeight;
    private FontPosture fontPosture;
    private TextBoundsType boundsType;
    private double fixedWidth;

    /**
     * Starts with empty text, black fill and the platform default font, so no children exist until
     * text is set.
     */
    public MarkupTextFlow() {
        this.text = "";
        this.fillPaint = Color.BLACK;
        this.fontFamily = Font.getDefault().getFamily();
        this.fontSize = Font.getDefault().getSize();
        this.fontWeight = FontWeight.NORMAL;
        this.fontPosture = FontPosture.REGULAR;
        this.boundsType = TextBoundsType.LOGICAL;
        this.fixedWidth = 0.0;
    }

    public void setText(String text) {
        this.text = (text == null) ? "" : text;
        rebuild();
    }


    public void setTextFill(Paint paint) {
        this.fillPaint = (paint == null) ? Color.BLACK : paint;
        rebuild();
    }

    public void setFontFamily(String fontFamily) {
        if (fontFamily == null || fontFamily.trim().isEmpty()) {
            return;
        }
        this.fontFamily = fontFamily.trim();
        rebuild();
    }


    public void setFontSize(double fontSize) {
        if (!Double.isFinite(fontSize) || fontSize <= 0.0) {
            return;
        }
        this.fontSize = fontSize;
        rebuild();
    }

    public void setBoundsType(TextBoundsType boundsType) {
        this.boundsType = (boundsType == null) ? TextBoundsType.LOGICAL : boundsType;
        rebuild();
    }

    /**
     * Negative widths become 0, and min, pref and max are set equal so the flow has exactly this
     * width. No rebuild is needed because only layout changes.
     */
    public void setFixedWidth(double fixedWidth) {
        this.fixedWidth = Math.max(0.0, fixedWidth);
        setMinWidth(this.fixedWidth);
        setPrefWidth(this.fixedWidth);
        setMaxWidth(this.fixedWidth);
    }


    private void rebuild() {
        getChildren().clear();
        if (text == null || text.isEmpty()) {
            return;
        }
        // Bold starts from the base weight, so "**" turns bold off when the base weight is bold.
        TextRun current = new TextRun(fillPaint, fontSize, fontWeight == FontWeight.BOLD);
        Deque<Paint> colorStack = new ArrayDeque<>();
        Deque<Double> sizeStack = new ArrayDeque<>();
        Matcher m = PT.matcher(text);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                appendText(text.substring(last, m.start()), current);
            }
            String token = m.group();
            if ("**".equals(token)) {
                current.bold = !current.bold;
            } else if (token.startsWith("[c#")) {
                appendColorSpan(token, current, colorStack);
            } else if ("[/c]".equals(token)) {
                if (colorStack.isEmpty()) {
                    appendText(token, current);
                } else {
                    current.fill = colorStack.pop();
                }
            } else if (token.startsWith("[s=")) {
                appendSizeSpan(token, current, sizeStack);
            } else if ("[/s]".equals(token)) {
                if (sizeStack.isEmpty()) {
                    appendText(token, current);
                } else {
                    current.fontSize = sizeStack.pop();
                }
            }
            last = m.end();
        }
        if (last < text.length()) {
            appendText(text.substring(last), current);
        }
    }

    private void appendColorSpan(String token, TextRun current, Deque<Paint> colorStack) {
        // For "[c#ff000080]" this yields "#ff000080", which Color.web reads as red at about half
        // opacity. The old fill is pushed only on success, so a rejected token leaves the stack
        // unchanged.
        String hex = token.substring(2, token.length() - 1);
        try {
            Color color = Color.web(hex);
            colorStack.push(current.fill);
            current.fill = color;
        } catch (IllegalArgumentException e) {
            appendText(token, current);
        }
    }

    private void appendSizeSpan(String token, TextRun current, Deque<Double> sizeStack) {
        // "[s=12.5]" gives "12.5". "[s=0]" matches the pattern but fails the positive check and is
        // printed literally with nothing pushed, so its [/s] then closes an outer span or is also
        // printed.
        String sizeValue = token.substring(3, token.length() - 1);
        try {
            double parsed = Double.parseDouble(sizeValue);
            if (!Double.isFinite(parsed) || parsed <= 0.0) {
                appendText(token, current);
                return;
            }
            sizeStack.push(current.fontSize);
            current.fontSize = parsed;
        } catch (NumberFormatException e) {
            appendText(token, current);
        }
    }

    private void appendText(String value, TextRun origin) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // Each run gets its own node with inline CSS for family, pixel size, weight and posture,
        // while the fill is set directly on the node.
        Text node = new Text(value);
        node.setFill(origin.fill);
        node.setBoundsType(boundsType);
        StringBuilder style = new StringBuilder();
        style.append("-fx-font-family: '").append(escapeFamily(fontFamily)).append("';");
        style.append("-fx-font-size: ").append(origin.fontSize).append("px;");
        style.append("-fx-font-weight: ").append(origin.bold ? "bold" : weightToCss(fontWeight)).append(";");
        style.append("-fx-font-style: ")
                .append(fontPosture == FontPosture.ITALIC ? "italic" : "normal")
                .append(";");
        node.setStyle(style.toString());
        getChildren().add(node);
    }

    private static String escapeFamily(String family) {
        // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
        // again; "O'Font" becomes "O\'Font" inside the single-quoted CSS value.
        return family.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Maps weights to CSS numeric values; NORMAL and any unlisted weight become "normal".
     */
    private static String weightToCss(FontWeight weight) {
        if (weight == FontWeight.THIN) {
            return "100";
        }
        if (weight == FontWeight.EXTRA_LIGHT) {
            return "200";
        }
        if (weight == FontWeight.LIGHT) {
            return "300";
        }
        if (weight == FontWeight.MEDIUM) {
            return "500";
        }
        if (weight == FontWeight.SEMI_BOLD) {
            return "600";
        }
        if (weight == FontWeight.BOLD) {
            return "700";
        }
        if (weight == FontWeight.EXTRA_BOLD) {
            return "800";
        }
        if (weight == FontWeight.BLACK) {
            return "900";
        }
        return "normal";
    }

}
