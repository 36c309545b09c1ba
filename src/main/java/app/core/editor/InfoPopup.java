/*
 * Shows an InfoContent as a borderless dark popup near a given screen point, with optional title,
 * message and documentation-link sections. The constructor copies the title, message and link into
 * its own InfoContent. Each label goes into a BorderPane slot only when its text is non-blank, and
 * the stage's size limits are bound to that pane so the window follows the content. It also drives
 * the passed content's hide timer: the timer is stopped while the popup is built or hovered, and
 * reset and restarted when the pointer leaves.
 */
package app.core.editor;

import app.core.launcher.InfoContent;
import app.desktop.StringUtils;
import app.desktop.UiStyle;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class InfoPopup extends Stage {
    /**
     * Holds a copy of the constructor argument's title, message and link, not the argument itself.
     */
    private InfoContent info;
    private Label titleLabel;
    private Label messageLabel;
    private Hyperlink linkButton;
    private static double DEFAULT_WIDTH = 50;

    public InfoPopup(InfoContent content, double x, double y) {
        this(content, x, y, DEFAULT_WIDTH);
    }

    public InfoPopup(InfoContent content, double x, double y, double width) {
        this.info = new InfoContent();
        this.titleLabel = new Label();
        this.messageLabel = new Label();
        this.linkButton = new Hyperlink();
        this.initStyle(StageStyle.UNDECORATED);
        StackPane root = new StackPane();
        UiStyle.applyStyles(root, this);
        titleLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px;");
        titleLabel.setPadding(new Insets(8, 10, 0, 10));
        titleLabel.setWrapText(true);
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the title is never squeezed below
        // its preferred width.
        titleLabel.setMinWidth(Double.NEGATIVE_INFINITY);
        messageLabel.setStyle("-fx-text-fill: #ffffff; ");
        messageLabel.setPadding(new Insets(8, 10, 8, 10));
        messageLabel.setWrapText(true);
        // The message wraps between 200 and 500 pixels, and preferring 500 uses the full width
        // before wrapping. The USE_PREF_SIZE minimum height keeps every wrapped line visible.
        messageLabel.setMinWidth(200.0);
        messageLabel.setMaxWidth(500.0);
        messageLabel.setPrefWidth(500.0);
        messageLabel.setMinHeight(Double.NEGATIVE_INFINITY);
        linkButton.setStyle("-fx-text-fill: #aaaaaa;");
        linkButton.setPadding(new Insets(16, 10, 8, 10));
        BorderPane contentPane = new BorderPane();
        contentPane.setMaxWidth(500.0);


        // A blank section is left out of the pane rather than shown empty, but the label text is
        // still set below, even when null.
        if (content.getTitle() != null && !content.getTitle().isBlank()) {
            contentPane.setTop(this.titleLabel);
        }
        String s_title = content.getTitle();
        this.info.setTitle(s_title);
        this.titleLabel.setText(s_title);

        if (content.getMessage() != null && !content.getMessage().isBlank()) {
            contentPane.setCenter(this.messageLabel);
        }
        String s_mes = content.getMessage();
        this.info.setMessage(s_mes);
        this.messageLabel.setText(s_mes);

        if (content.getLink() != null && !content.getLink().isBlank()) {
            contentPane.setBottom(this.linkButton);
        }
        String s_link = content.getLink();
        this.info.setLink(s_link);
        this.linkButton.setText("Link to documentation");
        this.linkButton.setOnAction(event -> {
            StringUtils.openLink(s_link);
        });
        root.getChildren().add(contentPane);
        
        
        Scene scene = new Scene(root, 300, Double.NEGATIVE_INFINITY);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);
        // Pinning both min and max to the content pane's size makes the undecorated stage exactly
        // as large as its laid-out content.
        this.minWidthProperty().bind(contentPane.widthProperty());
        this.maxWidthProperty().bind(contentPane.widthProperty());
        this.minHeightProperty().bind(contentPane.heightProperty());
        this.maxHeightProperty().bind(contentPane.heightProperty());
        
        // Hovering keeps the popup open; leaving restarts the countdown from the start because the
        // timer is reset before it starts.
        content.stopHideTimer();
        contentPane.setOnMouseEntered(event -> content.stopHideTimer());
        contentPane.setOnMouseExited(event -> {
            content.resetHideTimer();
            content.startHideTimer();
            });
        // Offsets the window so the given point lies 20 pixels right of and below its top-left
        // corner, inside the popup.
        this.setX(x - 20);
        this.setY(y - 20);
        // Deferred to a later run on the FX thread, so the scene is sized after the constructor
        // returns and layout can happen.
        Platform.runLater(()->{
            this.sizeToScene();
        });
    }
}
