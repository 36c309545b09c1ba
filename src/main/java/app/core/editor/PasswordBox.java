/*
 * Provides a rounded password input whose content an eye button can show as plain text. A
 * PasswordField and a TextField are stacked in one StackPane, and their text is bound
 * bidirectionally so they always hold the same value. A boolean property decides which of the two
 * is visible and takes part in layout, and the button flips that property.
 */
package app.core.editor;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import app.desktop.ImageLoader;

public final class PasswordBox extends HBox {
    private final PasswordField passwordField;
    private final TextField plainField;
    private final Button toggleButton;
    private final SimpleBooleanProperty visibleProperty;

    public PasswordBox(int maxWidth, String bg, String border, String fg) {
        super();
        this.passwordField = new PasswordField();
        this.plainField = new TextField();
        this.toggleButton = new Button();
        this.visibleProperty = new SimpleBooleanProperty(false);
        // The outer box draws the border, radius and background; the inner fields below use a
        // transparent background so the box's styling shows through.
        String ps = "\t-fx-text-fill: " + fg + ";";
        ps = ps + "\t-fx-border-width: 1px;" + "\t-fx-border-color: " + border + ";" + " -fx-background-radius: 10;"
                + " -fx-border-radius: 10;" + " -fx-font-family: 'Poppins';" + " -fx-font-size: 14px;" + "\t-fx-background-color: "
                + bg + ";";
        this.setStyle(ps);
        String ts = "\t-fx-text-fill: " + fg + ";";
        ts = ts + " -fx-font-family: 'Poppins';" + " -fx-font-size: 14px;" + " -fx-background-color: transparent;";
        this.plainField.setStyle(ts);
        this.passwordField.setStyle(ts);
        // The plain field starts hidden and unmanaged, so the box opens masked and the hidden
        // field takes no space.
        this.plainField.setManaged(false);
        this.plainField.setVisible(false);
        this.plainField.textProperty().bindBidirectional(this.passwordField.textProperty());
        final Image img = ImageLoader.getInstance().getTintedImage("eye_on.png", 24, 24, Color.WHITE);
        final ImageView eyeIcon = new ImageView(img);
        eyeIcon.setFitHeight(24.0);
        eyeIcon.setFitWidth(24.0);
        this.toggleButton.setGraphic(eyeIcon);
        this.toggleButton.setStyle("-fx-background-color: transparent;");
        // Visibility and managed state change together, so only the shown field occupies the stack
        // and receives layout.
        this.visibleProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.plainField.setVisible(true);
                this.plainField.setManaged(true);
                this.passwordField.setVisible(false);
                this.passwordField.setManaged(false);
            } else {
                this.plainField.setVisible(false);
                this.plainField.setManaged(false);
                this.passwordField.setVisible(true);
                this.passwordField.setManaged(true);
            }
            return;
        });
        this.toggleButton.setOnAction(value -> this.visibleProperty.set(!this.visibleProperty.get()));
        final StackPane stack = new StackPane(new Node[] { this.passwordField, this.plainField });
        StackPane.setAlignment(this.passwordField, Pos.CENTER_LEFT);
        StackPane.setAlignment(this.plainField, Pos.CENTER_LEFT);
        HBox.setHgrow(stack, Priority.ALWAYS);
        this.getChildren().addAll(stack, this.toggleButton);
        this.setAlignment(Pos.CENTER_LEFT);
    }

    public void setValue(String val) {
        this.passwordField.setText(val);
        this.plainField.setText(val);
    }

    /**
     * Returns the masked field's text property, which reflects edits made in either field through
     * the binding.
     */
    public StringProperty valueProperty() {
        return this.passwordField.textProperty();
    }

    /**
     * The returned field's text is bound to the password, so changing it changes the value.
     */
    public TextField getPlainField() {
        return this.plainField;
    }
}
