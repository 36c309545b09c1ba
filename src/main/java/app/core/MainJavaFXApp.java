package app.core;

import app.core.config.ActionDefaults;
import app.core.connection.UsbConnectionListener;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.core.versioning.Version;
import app.hue.HueManager;
import app.main.MainWindow;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The program's start: loads the settings, opens the main window and starts the parts that run
 * in the background.
 */
public class MainJavaFXApp extends Application {

	public static Version appInfo = Version.parse("1.0.0");
	public static Version versionInfo = appInfo;
	public static String websiteUrl = "https://www.example.com";
	public static String siteUrl = websiteUrl;
	public static String baseUrl = websiteUrl;
	/** The folder the program is installed in. */
	public static String j = ActionDefaults.getApplicationDirectory();

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage ignored) {
		Platform.setImplicitExit(true);
		Pref.getInstance();
		Logger.getInstance().info("System", "Starting version " + appInfo.getVersion());
		Logger.getInstance().info("System", "Data folder: " + ActionDefaults.getDataFolder());
		MainWindow window = new MainWindow();
		window.show();
		Logger.getInstance().info("System", "Main window open");
		if (Pref.getInstance().isHueEnabled()) {
			HueManager.initialize();
		}
		new UsbConnectionListener().start();
	}
}
