package app.frames;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A dialog window that blocks its owner while open: the subclass fills the content box and puts
 * its buttons in the button bar at the bottom.
 */
public class ModalStage extends Stage {

	private final VBox contentBox = new VBox();
	private final HBox buttonBar = new HBox(10);

	public ModalStage(Window owner, String title, boolean resizable) {
		if (owner != null) {
			initOwner(owner);
		}
		initModality(Modality.WINDOW_MODAL);
		setTitle(title);
		setResizable(resizable);

		buttonBar.setAlignment(Pos.CENTER_RIGHT);
		buttonBar.setPadding(new Insets(10));

		BorderPane root = new BorderPane();
		root.setCenter(contentBox);
		root.setBottom(buttonBar);
		setScene(new Scene(root));
	}

	public final VBox getContentBox() {
		return contentBox;
	}

	public final HBox getButtonBar() {
		return buttonBar;
	}
}
