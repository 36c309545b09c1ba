package app.upgrade;

import app.core.connection.ConnectionManager;
import app.core.logging.Logger;
import app.core.style.StyleProvider;
import app.frames.Messages;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Tells the user an upgrade is needed. An upgrade is only ever granted by a connected phone that
 * reports it bought (ConnectionManager.isFeatureAvailable); the dialog only informs and links to
 * more information.
 */
public final class UpgradeDialog extends Stage {

	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_OK = 1;
	public static final int RESULT_APPROVED = RESULT_OK;

	private UpgradeDialog(Stage owner, UpgradeRequest request) {
		if (owner != null) {
			initOwner(owner);
		}
		initModality(Modality.APPLICATION_MODAL);
		setTitle(request.title);

		VBox box = new VBox(12);
		box.setPadding(new Insets(20));
		box.setAlignment(Pos.TOP_CENTER);
		box.getStyleClass().add("generalTabBackground");
		box.setStyle(StyleProvider.getInstance().getStyle());

		Label title = new Label(request.title);
		title.setStyle("-fx-font-weight: bold; -fx-font-size: 16px;");
		box.getChildren().add(title);

		if (request.image != null) {
			URL img = UpgradeDialog.class.getResource(request.image);
			if (img != null) {
				ImageView view = new ImageView(new Image(img.toExternalForm()));
				view.setFitWidth(360);
				view.setPreserveRatio(true);
				box.getChildren().add(view);
			}
		}

		Label message = new Label(request.message);
		message.setWrapText(true);
		message.setMaxWidth(360);
		box.getChildren().add(message);

		if (request.url != null && !request.url.isBlank()) {
			Hyperlink link = new Hyperlink(Messages.get("General.more_info"));
			link.setOnAction(e -> {
				try {
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						Desktop.getDesktop().browse(new URI(request.url));
					}
				} catch (Exception ex) {
					Logger.getInstance().warn("Upgrades", "Could not open " + request.url + ": " + ex.getMessage());
				}
			});
			box.getChildren().add(link);
		}

		Button close = new Button(Messages.get("General.close"));
		close.setOnAction(e -> close());
		box.getChildren().add(close);

		setScene(new Scene(box, 400, -1));
	}

	/**
	 * Returns RESULT_OK when a connected phone reports the request's upgrade bought; otherwise
	 * shows the dialog and returns RESULT_CANCEL. With always set the dialog shows in both cases;
	 * with wait set the call returns when the dialog is closed.
	 */
	public static int show(int section, UpgradeRequest request, boolean wait, boolean always) {
		boolean granted = request.upgradeId > 0 && ConnectionManager.isFeatureAvailable(request.upgradeId);
		Logger.getInstance().info("Upgrades", "Request " + request.requestId + " (section " + section + "): "
				+ (granted ? "granted" : "upgrade required"));
		if (!granted || always) {
			UpgradeDialog dialog = new UpgradeDialog(app.main.MainWindow.MainWindow, request);
			if (wait) {
				dialog.showAndWait();
			} else {
				dialog.show();
			}
		}
		return granted ? RESULT_OK : RESULT_CANCEL;
	}

	/**
	 * Shows what the Pro upgrade gives.
	 */
	public static void show(Stage owner) {
		UpgradeRequest request = UpgradeRequestFactory.create(-1);
		request.message = Messages.get("MainFrame.Text_using_free_version_upgrade_for_full_functions");
		new UpgradeDialog(owner, request).show();
	}
}
