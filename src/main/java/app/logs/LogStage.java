package app.logs;

import java.net.URL;

import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A window holding a LogScreen; closing it disposes the screen (its tail loop stops).
 */
public final class LogStage extends Stage {

    public LogStage(Window owner) {
        initOwner(owner);
        setTitle("Logs");
        LogScreen screen = new LogScreen();
        Scene scene = new Scene(screen, 900, 600);
        URL css = LogStage.class.getResource("/frames.css");
        if (css != null) {
            scene.getStylesheets().add(css.toExternalForm());
        }
        setScene(scene);
        setOnShown(e -> screen.onEnter());
        setOnHidden(e -> screen.dispose());
    }
}
