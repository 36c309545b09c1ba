package app.main;

import app.core.MainJavaFXApp;
import app.core.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The one main window. Its static fields carry every name the code reads it under.
 */
public class MainWindow extends Stage {

	public static MainWindow MainWindow;
	public static MainWindow stage;
	public static MainWindow mainStage;
	public static MainWindow primaryStage;

	/** A page asked for before the editor was ready; the editor opens it at start. */
	public String pendingPage = "";

	private String receivedInfo = "";
	private final BorderPane root = new BorderPane();

	public MainWindow() {
		MainWindow = this;
		stage = this;
		mainStage = this;
		primaryStage = this;
		setTitle("Padwise " + MainJavaFXApp.appInfo.getVersion());
		setScene(new Scene(root, 1280, 800));
		setOnCloseRequest(e -> Logger.getInstance().info("System", "Main window closed"));
	}

	public void openPage(String pagePath) {
		pendingPage = pagePath;
	}

	public void saveConfig(boolean reload) {
	}

	/** The file information the services sent back after a file was dropped on the grid. */
	public String getReceivedInfo() {
		return receivedInfo;
	}

	public void clearReceivedInfo() {
		receivedInfo = "";
	}
}
