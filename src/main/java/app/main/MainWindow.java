package app.main;

import app.board.PageSettingsPanel2;
import app.board.PageSidebar;
import app.core.MainJavaFXApp;
import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.logs.LogStage;
import app.settings.panels.SettingsStage;
import app.upgrade.styles.icons.IconEdit;

import java.util.ArrayList;

import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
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
	private final ArrayList<IconEdit> iconEditTemplates = new ArrayList<>();
	private final BorderPane root = new BorderPane();
	private final PageSettingsPanel2 editor;
	private final PageSidebar sidebar;

	public MainWindow() {
		MainWindow = this;
		stage = this;
		mainStage = this;
		primaryStage = this;
		setTitle("Padwise " + MainJavaFXApp.appInfo.getVersion());
		setScene(new Scene(root, 1280, 800));
		getScene().getStylesheets().add(MainWindow.class.getResource("/frames.css").toExternalForm());
		MenuItem settingsItem = new MenuItem("Settings");
		settingsItem.setOnAction(e -> new SettingsStage(this).show());
		MenuItem logsItem = new MenuItem("Logs");
		logsItem.setOnAction(e -> new LogStage(this).show());
		root.setTop(new MenuBar(new Menu("File", null, settingsItem, logsItem)));

		// The page editor (page bar, page, grid) and the sidebar beside it.
		editor = new PageSettingsPanel2(this);
		sidebar = new PageSidebar(() -> editor.onLayout());
		sidebar.bindPageSettings(editor);
		editor.setSidebar(sidebar);
		root.setCenter(new BorderPane(editor, null, sidebar, null, null));
		widthProperty().addListener((o, a, b) -> editor.onLayout());
		heightProperty().addListener((o, a, b) -> editor.onLayout());
		setOnCloseRequest(e -> Logger.getInstance().info("System", "Main window closed"));
	}

	public void openPage(String pagePath) {
		pendingPage = pagePath;
		editor.setSearchText(pagePath);
	}

	/** Saves the pages and shows the open page again. */
	public void saveConfig(boolean reload) {
		PageManager.getInstance().saveAll();
		editor.getPageContent().refresh(reload);
	}

	/** The file information the services sent back after a file was dropped on the grid. */
	public String getReceivedInfo() {
		return receivedInfo;
	}

	public void clearReceivedInfo() {
		receivedInfo = "";
	}

	/** The icon edits last copied from a button (grid menu Copy > Icon edits), to paste on others. */
	public ArrayList<IconEdit> getIconEditTemplates() {
		return iconEditTemplates;
	}

	/** Keeps copies of a button's icon edits as the ones to paste. */
	public void showIconEdits(ArrayList<IconEdit> edits) {
		iconEditTemplates.clear();
		for (IconEdit edit : edits) {
			iconEditTemplates.add(IconEdit.copyOf(edit.getData()));
		}
	}
}
