/*
 * A transparent popup window that holds a 260-pixel-wide options panel and closes itself when it
 * loses focus. It registers on the shared event bus, so page events can switch whether losing
 * focus dismisses it. The focus listener reads that setting and the subscriber writes it.
 */
package app.ui.popup;

import app.core.launcher.Page;
import app.core.pages.OptionsListener;
import app.core.pages.OptionsPanel;
import app.desktop.EventBusHolder;
import app.desktop.TrayManager;
import app.desktop.UiStyle;
import app.board.PageView;
import app.board.PageEvent;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class DismissableStage extends Stage {

    private Page context = null;
    private OptionsListener config = null;
    /**
     * Starts true, so the popup closes on its first loss of focus unless a PageEvent has set this
     * false. It is atomic because the subscriber may write it on a different thread from the focus
     * listener.
     */
    AtomicBoolean dismissable = new AtomicBoolean(true);

    public DismissableStage(Page context, OptionsListener listener, PageView parent) {

        this.context = context;
        this.config = listener;

        this.initStyle(StageStyle.TRANSPARENT);

        // Only the focus listener below undoes this registration.
        EventBusHolder.getBus().register(this);

        StackPane root = new StackPane();
        root.setStyle("-fx-background-color: #444444;");
        UiStyle.applyStyles(root, this);

        BorderPane pane = new BorderPane();

        VBox box = new VBox();
        box.setStyle("-fx-background-color: #00000000;");
        OptionsPanel optionsPanel = new OptionsPanel(this.context, 260, this.config, parent, this);
        box.getChildren().add(optionsPanel);
        pane.setTop(box);

        HBox dummy = new HBox();
        UiStyle.setPaneWidth(dummy, 260);
        pane.setBottom(dummy);

        pane.setStyle("-fx-background-color: #444444;");
        root.getChildren().add(pane);

        // The height is 520 on Linux and 350 elsewhere.
        Scene scene = new Scene(root, 260, TrayManager.isLinux() ? 520 : 350);
        scene.setFill(Color.valueOf("#444444"));
        this.setScene(scene);

        // Close the stage once it loses focus, as long as it is dismissable
        this.focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean wasFocused, Boolean nowFocused) {
                // The listener runs only when focus changes, so wasFocused being true means focus
                // was just lost.
                if (wasFocused && dismissable.get()) {
                    EventBusHolder.getBus().unregister(DismissableStage.this);
                    DismissableStage.this.close();
                }
            }
        });

    }

    @Subscribe
    public void onDismissableStateChange(PageEvent evt) {
        System.err.println("Dismissable state changed: " + evt.isDismissable());
        dismissable.set(evt.isDismissable());
        if (evt.isDismissable()) {
            // Brings the stage forward and refocuses it on the JavaFX thread, so that the next
            // focus loss triggers the close above.
            Platform.runLater(() -> {
                toFront();
                requestFocus();
            });
        }
    }
}
