package app.frames;

import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * A window drawn without the system's decorations; the title bar given to setTitleBar moves it.
 */
public class BaseStage extends Stage {

	private double dragX;
	private double dragY;

	public void setTitleBar(BorderPane titleBar) {
		titleBar.setOnMousePressed(e -> {
			dragX = getX() - e.getScreenX();
			dragY = getY() - e.getScreenY();
		});
		titleBar.setOnMouseDragged(e -> {
			setX(e.getScreenX() + dragX);
			setY(e.getScreenY() + dragY);
		});
	}
}
