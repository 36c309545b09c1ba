/*
 * Detects the host OS from the os.name system property, and on Windows looks up a readable edition
 * name through PowerShell, then the registry. It also builds the AWT system tray icon, whose menu
 * and double-click post events on the shared EventBusHolder bus instead of acting on windows
 * directly. Each TrayManager instance separately wraps a text and an enabled flag in JavaFX
 * properties.
 */
package app.desktop;

import app.main.MainWindow;
import app.core.MainJavaFXApp;
import app.core.actions.AlertDialog;
import app.core.events.ExitEvent;
import app.core.events.ShutdownEvent;
import app.core.events.WindowShowEvent;
import app.core.logging.Logger;
import app.platform.mac.events.MacRestartEvent;
import app.plugins.MenuState;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TrayManager {
	
	/**
	 * Backing properties for the accessors below; callers can bind to them through the property
	 * getters.
	 */
	private final StringProperty textProperty = new SimpleStringProperty();
	private final BooleanProperty enabledProperty = new SimpleBooleanProperty();


	/**
	 * The match is case-sensitive, so a value such as "Mac OS X" matches but "mac" would not.
	 */
	public static final boolean isMac() {
		return System.getProperty("os.name").contains("Mac");
    }
    
    public static final boolean isWindows() {
		return System.getProperty("os.name").contains("Win");
	}
    
    public static final boolean isLinux() {
		// Lowercases os.name so "Linux" matches through "nux"; "nix" and "aix" cover other
		// Unix-style names.
		return (System.getProperty("os.name").toLowerCase().contains("nix") || System.getProperty("os.name").toLowerCase().contains("nux") || System.getProperty("os.name").toLowerCase().contains("aix"));
	}
    
    /** Screen captures take physical pixels where the display is scaled (Windows). */
    public static final boolean requiresPhysicalCoordinates() {
		return isWindows();
	}

    /** Screen captures may hold several resolutions of one area (Mac). */
    public static final boolean supportsMultiResolutionCapture() {
		return isMac();
	}

    /**
     * Windows is tested first, then Mac, then Linux; any other os.name yields "err".
     */
    public static String getOsCode() {
    	if (isWindows()) return "win";
		else if (isMac()) return "mac";
 		else if (isLinux()) return "lin";
 		else return "err";
    }
    
    

    /**
     * Tries the CIM caption first, falls back to the registry, and returns the literal "Windows"
     * if both give null, so callers never receive null.
     */
    public static String getWindowsName() {
    	String name = runCommand(
			"powershell.exe",
			"-NoProfile",
			"-NonInteractive",
			"-Command",
			"(Get-CimInstance Win32_OperatingSystem).Caption"
		);

		if (name == null) {
			// fall back to the registry query
			name = queryWindowsProductName();
		}

		return name != null ? name : "Windows";
	}
    
    /**
     * Returns the last output line that mentions "windows", trimmed, or null on a nonzero exit, no
     * such line, or any exception.
     */
    private static String runCommand(String... command) {
		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			// Merging stderr into stdout lets one reader drain both streams before waitFor, so the
			// child cannot stall on a full error pipe.
			pb.redirectErrorStream(true);

			Process process = pb.start();

			String result = null;

			try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream()))) {

				String line;
				while ((line = reader.readLine()) != null) {
					// Locale.ROOT keeps the lowercase match independent of the default locale's
					// case rules.
					if (line.toLowerCase(Locale.ROOT).contains("windows")) {
						result = line.trim();
					}
				}
			}

			int exitCode = process.waitFor();
			if (exitCode != 0 || result == null || result.isEmpty()) {
				return null;
			}

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
    
    private static String queryWindowsProductName() {
		try {
			ProcessBuilder pb = new ProcessBuilder(
				"reg.exe",
				"query",
				"HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion"
			);
			pb.redirectErrorStream(true);

			Process process = pb.start();
			String productName = null;
			int buildNumber = 0;

			try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream()))) {

				String line;
				while ((line = reader.readLine()) != null) {
					// Registry rows separate columns with runs of spaces, so splitting on two or
					// more spaces into at most three parts keeps a value like "Windows 10 Pro"
					// whole: "ProductName    REG_SZ    Windows 10 Pro" gives ["ProductName",
					// "REG_SZ", "Windows 10 Pro"]; headers with fewer parts are skipped.
					String[] parts = line.trim().split("\\s{2,}", 3);
					if (parts.length < 3) continue;

					if (parts[0].equalsIgnoreCase("ProductName")) {
						productName = parts[2].trim();
					}
					if (parts[0].equalsIgnoreCase("CurrentBuildNumber")) {
						// A non-numeric value throws here and the outer catch turns it into a null
						// result.
						buildNumber = Integer.parseInt(parts[2].trim());
					}
				}
			}

			int exitCode = process.waitFor();
			if (exitCode != 0 || productName == null || productName.isEmpty()) {
				return null;
			}

			// Windows 11 correction
			if (buildNumber >= 22000) {
				// For example, build 22631 with "Windows 10 Pro" becomes "Windows 11 Pro"; builds
				// below 22000 keep the registry text unchanged.
				productName = productName.replace("Windows 10", "Windows 11");
			}

			return productName;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
     * Start system tray icon.
     */
	@SuppressWarnings("serial")
	public static void initSystemTray() {
		
        // Returns before building any menu, so no tray icon exists on unsupported platforms.
        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
            return;
        }

        final PopupMenu popup = new PopupMenu();
        final TrayIcon trayIcon;

		if (isMac()) {

			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			URL url = loader.getResource("resources/placeholder_grey.png");
			Image icon = Toolkit.getDefaultToolkit().getImage(url);

			// The grey image is scaled to 128 by 128 before being wrapped in the tray icon.
			int traySize = 128;
			Image optimizedIcon = icon.getScaledInstance(traySize, traySize, Image.SCALE_DEFAULT); 

			trayIcon = new TrayIcon(optimizedIcon);
		} else {

			
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			URL url;

			url = loader.getResource("resources/androidicon_16.png");

			// Stays null when the resource is missing; the failure is only logged.
			Image image = null;
			if (url != null) {
				image = Toolkit.getDefaultToolkit().getImage(url);
			} else {
				Logger.getInstance().error("System", "Loading System Tray icon: cannot load icon");
			}
			
			trayIcon = new TrayIcon(image);

		}

        trayIcon.setToolTip("Padwise " + MainJavaFXApp.appInfo.getVersion());

        // System tray
        final SystemTray tray = SystemTray.getSystemTray();

	

        // Create a pop-up menu components
        final MenuItem openItem = new MenuItem("Open");
        // Only posts an event; subscribers on the shared bus decide how the window is shown.
        openItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				EventBusHolder.getBus().post(new WindowShowEvent());
            }});

		final MenuItem restartItem = new MenuItem("Restart");
		// Order here: optional Mac event, shutdown broadcast, then path lookup. A blank path shows
		// an error and leaves this process running; otherwise menu state is saved and restored, a
		// new process is started, and this one exits whether or not the start succeeded.
		restartItem.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isMac()) {
					EventBusHolder.getBus().post(new MacRestartEvent());
				}
				EventBusHolder.getBus().post(new ShutdownEvent());
				Logger.getInstance().info("System", "Restarting Padwise...");
				String path = ExecutablePathProvider.getInstance().getExecutablePath();
				Logger.getInstance().info("System", "Exe Location: " + path);
				if (ExecutablePathProvider.getInstance().getExecutablePath().isBlank()) {
					AlertDialog.showError(MainWindow.MainWindow,
						"Error: could not restart, please close and start manually");
				} else {
					MenuState.getInstance().save();
					MenuState.getInstance().restore();
					try {
						Logger.getInstance().info("System", "Restarting : " + path);
						ProcessBuilder pb = new ProcessBuilder(StringUtils.buildCommand(path, ""));
						pb.start();
					} catch (IOException ex) {
						Logger.getInstance().info("System", "Restarting failed (IO): " + ex.getMessage());
					} catch (Exception ex) {
						Logger.getInstance().info("System", "Restarting failed (General): " + ex.getMessage());
					}
					Logger.getInstance().info("System", "Closing Framework.");
					// Platform.exit stops the JavaFX toolkit, and System.exit(0) then ends the JVM
					// even if other non-daemon threads are still alive.
					Platform.exit();
					Logger.getInstance().info("System", "Exit own process");
					System.exit(0);
				}

			}
		});

		final MenuItem exitItem = new MenuItem("Exit");
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				Logger.getInstance().info("System", "Signalling all internal processes Padwise is closing.");

				// ShutdownEvent is posted before ExitEvent, so subscribers can finish their
				// cleanup before the exit handling runs.
				EventBusHolder.getBus().post(new ShutdownEvent());

				Logger.getInstance().info("System", "Closing Padwise gracefully");

				EventBusHolder.getBus().post(new ExitEvent());
			}
		});

        // Add components to pop-up menu
        popup.add(openItem);
		
		// The Restart item is only offered on Windows; elsewhere the menu has just Open and Exit.
		if (isWindows()) {
			popup.add(restartItem);
		}

        popup.addSeparator();
        popup.add(exitItem);

        trayIcon.setPopupMenu(popup);

        trayIcon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Exactly two clicks trigger the same event as Open; single and triple clicks are
                // ignored.
                if (e.getClickCount() == 2) {
					EventBusHolder.getBus().post(new WindowShowEvent());
                }
            }
        });

        try {
            // A failure is printed and not rethrown, so startup continues without a tray icon.
            tray.add(trayIcon);
        } catch (AWTException e) {
            System.out.println("TrayIcon could not be added.");
        }
    }

	/**
	 * Fills the text property from the given text and sets the enabled property on construction.
	 */
	public TrayManager(final String text, final boolean enabled) {
		setText(text);
		setEnabled(true);
	}

	public BooleanProperty getEnabledProperty() {
		return enabledProperty;
	}

	public StringProperty getTextProperty() {
		return textProperty;
	}

	public String getText() {
		return getTextProperty().get();
	}

	public void setText(final String text) {
		getTextProperty().set(text);
	}

	public boolean isEnabled() {
		return getEnabledProperty().get();
	}

	public void setEnabled(final boolean text) {
		getEnabledProperty().set(text);
	}

	@Override
	public String toString() {
		// Returns the text property's value, so a control that displays this object shows its
		// label, or null if no text was set.
		return getText();
	}
}
