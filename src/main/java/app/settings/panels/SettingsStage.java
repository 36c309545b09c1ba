/*
 * Lists the registry's settings pages, draws the selected page into a scrolling content area and
 * commits all pages on Save. Selection drives drawing through show(), which also records the page
 * as the registry's selected component. While the window is open, AppCoreSettings's refresh hook
 * redraws the current page; the hook is cleared when the window hides.
 */
package app.settings.panels;

import app.core.services.settings.AppCoreSettings;
import app.frames.Messages;
import app.hue.HueConnectingStage;
import app.ui.theme.ThemeRegistry;

import java.net.URL;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The settings window: the pages of ThemeRegistry on the left, the chosen page on the right. Each
 * page reads its values again when the window opens; "Save" commits every page (isValid, then
 * save) and closes the window, and stays open on the page whose input is refused.
 */
public final class SettingsStage extends Stage {

    /**
     * Holds the same page objects the registry returns; selecting one is the only way content gets
     * filled.
     */
    private final ListView<SettingsPage> list = new ListView<>();
    /**
     * Shared container that show() empties and the selected page fills; it sits inside the scroll
     * pane.
     */
    private final VBox content = new VBox();

    public SettingsStage(Window owner) {
        initOwner(owner);
        setTitle(Messages.get("SettingsStage.title"));

        ThemeRegistry registry = ThemeRegistry.getInstance();
        // Reload runs before the list is filled and before any selection, so the first page drawn
        // already shows the reloaded values.
        for (SettingsPage page : registry.getComponents()) {
            page.reload();
        }

        list.getItems().addAll(registry.getComponents());
        list.setPrefWidth(220);
        list.setCellFactory(v -> new ListCell<SettingsPage>() {
            @Override
            protected void updateItem(SettingsPage page, boolean empty) {
                super.updateItem(page, empty);
                setText(empty || page == null ? null : page.getTitle());
                // A page whose getIcon(16) is null is shown with its title only.
                setGraphic(empty || page == null || page.getIcon(16) == null ? null : new ImageView(page.getIcon(16)));
            }
        });
        // The listener gets null when the selection is cleared; show() then just empties the
        // content area.
        list.getSelectionModel().selectedItemProperty().addListener((o, old, page) -> show(page));

        content.setStyle("-fx-background-color: #323232;");
        content.setPadding(new Insets(0, 0, 24, 0));
        ScrollPane scroll = new ScrollPane(content);
        scroll.setFitToWidth(true);
        scroll.setStyle("-fx-background: #323232; -fx-border-color: #323232;");

        Button save = new Button(Messages.get("General.save"));
        save.setDefaultButton(true);
        save.setOnAction(e -> save());
        Button close = new Button(Messages.get("General.close"));
        close.setCancelButton(true);
        close.setOnAction(e -> close());
        // The way into the light bridge's pairing window: nothing else in the program opens it.
        Button hue = new Button(Messages.get("SettingsStage.connect_hue_bridge"));
        hue.setOnAction(e -> new HueConnectingStage().show());
        HBox buttons = new HBox(12, hue, save, close);
        buttons.setAlignment(Pos.CENTER_RIGHT);
        buttons.setPadding(new Insets(10));

        // The BorderPane arguments are center, top, right, bottom, left: pages on the left,
        // buttons along the bottom.
        BorderPane root = new BorderPane(scroll, null, null, buttons, list);
        root.setStyle("-fx-background-color: #2a2a2a;");
        Scene scene = new Scene(root, 1000, 680);
        URL css = SettingsStage.class.getResource("/frames.css");
        if (css != null) {
            scene.getStylesheets().add(css.toExternalForm());
        }
        setScene(scene);

        // The hook redraws whichever page is selected at refresh time; clearing it on hide stops a
        // closed window from being redrawn.
        AppCoreSettings.getInstance().setOnRefresh(() -> show(list.getSelectionModel().getSelectedItem()));
        setOnHidden(e -> AppCoreSettings.getInstance().setOnRefresh(null));

        // Selecting last fires the listener and draws the registry's active page, with the scene
        // and hook already in place.
        list.getSelectionModel().select(registry.getActiveComponent());
    }

    private void show(SettingsPage page) {
        // Clearing first means a null page leaves an empty area rather than the previous page.
        content.getChildren().clear();
        if (page == null) {
            return;
        }
        ThemeRegistry.getInstance().setSelectedComponent(page);
        page.addContent(content);
    }

    private void save() {
        // Every page is checked before any is saved, so one refusal leaves all pages uncommitted;
        // the first invalid page in list order is selected and drawn, and the window stays open.
        for (SettingsPage page : list.getItems()) {
            if (!page.isValid()) {
                list.getSelectionModel().select(page);
                return;
            }
        }
        // Reached only when every page passed isValid.
        for (SettingsPage page : list.getItems()) {
            page.save();
        }
        close();
    }
}
