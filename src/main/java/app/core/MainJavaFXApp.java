package app.core;

import app.core.config.ActionDefaults;
import app.core.connection.UsbConnectionListener;
import app.core.events.ExitEvent;
import app.core.events.ShutdownEvent;
import app.core.events.WindowShowEvent;
import app.core.logging.Logger;
import app.core.state.StateRegistry;
import app.core.utilities.Pref;
import app.core.versioning.Version;
import app.desktop.EventBusHolder;
import app.desktop.TrayManager;
import app.events.bus.EventBus;
import app.hue.HueManager;
import app.lightroom.LightroomConnection;
import app.main.MainWindow;
import app.services.linux.LinuxServices;
import com.google.common.eventbus.Subscribe;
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

	private MainWindow window;
	private LightroomConnection lightroom;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage ignored) {
		// answers the screen-capture and key-press requests on Linux; first, before anything makes a Robot
		if (TrayManager.isLinux()) {
			LinuxServices.start();
		}
		Pref.getInstance();
		Logger.getInstance().info("System", "Starting version " + appInfo.getVersion());
		Logger.getInstance().info("System", "Data folder: " + ActionDefaults.getDataFolder());
		StateRegistry.getInstance();
		EventBus.getInstance();
		window = new MainWindow();
		// Without a tray icon to bring it back, closing the window ends the program.
		window.setOnHidden(e -> {
			if (!java.awt.SystemTray.isSupported()) {
				EventBusHolder.getBus().post(new ExitEvent());
			}
		});
		window.show();
		Logger.getInstance().info("System", "Main window open");
		EventBusHolder.getBus().register(this);
		TrayManager.initSystemTray();
		if (Pref.getInstance().isHueEnabled()) {
			HueManager.initialize();
		}
		if (Pref.getInstance().isLightroomEnabled()) {
			lightroom = new LightroomConnection();
			lightroom.start();
		}
		new UsbConnectionListener().start();
	}

	@Subscribe
	public void onWindowShow(WindowShowEvent event) {
		Platform.runLater(() -> {
			window.show();
			window.setIconified(false);
			window.toFront();
		});
	}

	@Subscribe
	public void onShutdown(ShutdownEvent event) {
		if (lightroom != null) {
			lightroom.shutdown();
		}
	}

	@Subscribe
	public void onExit(ExitEvent event) {
		Logger.getInstance().info("System", "Exit");
		Platform.exit();
		System.exit(0);
	}
}
