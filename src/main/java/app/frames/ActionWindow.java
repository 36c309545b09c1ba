package app.frames;

import app.core.actions.ActionRegistry;
import app.core.actions.ScriptRunner;
import app.core.actions.base.ActionBase;
import app.core.actions.base.ActionLayout;
import app.core.base.actions.ActionParser;
import app.core.editor.TileView;
import app.core.launcher.ButtonList;
import app.core.ui.AppCore.events.ActionChangedEvent;
import app.desktop.EventBusHolder;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The button editor the grid opens on a tile: the button's title, its actions and its events, each
 * with the action's own editor pane and bar, added from the registry's list for button context 0,
 * removed and moved up or down. The lists are edited on copies; Save puts them into the button and
 * hands it to the save callback (the grid writes the page and sends it to the phones).
 */
public final class ActionWindow extends Stage {

	/** Context code of actions placed on a button. */
	private static final int BUTTON_CONTEXT = 0;
	private static final Map<String, ActionBase> TEMPLATES = new LinkedHashMap<>();

	private final ButtonList button;
	private final ArrayList<ActionBase> actions = new ArrayList<>();
	private final ArrayList<ActionBase> events = new ArrayList<>();
	private final VBox actionBox = new VBox(4);
	private final VBox eventBox = new VBox(4);
	private final TextField titleField = new TextField();
	private final ScrollPane scrollPane;
	private Consumer<ButtonList> onSave = null;
	private boolean changed = false;
	private double scrollPosition = 0;

	public ActionWindow(Stage owner, int col, int row, ButtonList button, double tileWidth, double tileHeight) {
		this.button = button;
		setTitle(Messages.get("General.button") + " " + (col + 1) + ", " + (row + 1));

		for (ActionBase action : button.getActions()) {
			actions.add(copyOf(action));
		}
		for (ActionBase event : button.getGlobalEvents()) {
			events.add(copyOf(event));
		}

		// Preview of the tile and the title
		TileView preview = new TileView();
		int w = (int) Math.max(64, Math.min(160, tileWidth));
		int h = (int) Math.max(64, Math.min(160, tileHeight));
		preview.applyItem(button, w, h, false, 0);
		preview.setMinSize(w, h);
		preview.setMaxSize(w, h);
		titleField.setText(button.getText() == null ? "" : button.getText());
		titleField.textProperty().addListener((obs, oldValue, newValue) -> changed = true);
		VBox titleBox = new VBox(6, new Label(Messages.get("General.title")), titleField);
		HBox.setHgrow(titleBox, Priority.ALWAYS);
		HBox header = new HBox(12, preview, titleBox);

		VBox content = new VBox(10);
		content.setPadding(new Insets(12));
		content.getChildren().addAll(header,
				new Label(Messages.get("General.actions")), actionBox, addBar(false),
				new Label(Messages.get("MainStage.title_global_events")), eventBox, addBar(true));

		scrollPane = new ScrollPane(content);
		scrollPane.setFitToWidth(true);
		VBox.setVgrow(scrollPane, Priority.ALWAYS);

		Button cancel = new Button(Messages.get("General.cancel"));
		cancel.setOnAction(e -> {
			if (!hasUnsavedChanges() || new ScriptRunner(Messages.getString("Toolbox.message_you_have_not_saved_changes")).run()) {
				closeEditor();
			}
		});
		Button save = new Button(Messages.get("General.save"));
		save.setDefaultButton(true);
		save.setOnAction(e -> {
			save();
			closeEditor();
		});
		HBox buttons = new HBox(8, cancel, save);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		buttons.setPadding(new Insets(8, 12, 12, 12));

		VBox root = new VBox(scrollPane, buttons);
		root.getStyleClass().add("generalTabBackground");
		setScene(new Scene(root, 820, 640));

		rebuildLists();
		EventBusHolder.getBus().register(this);
		setOnHidden(e -> EventBusHolder.getBus().unregister(this));
	}

	/** Told the edited button on Save. */
	public void setOnSave(Consumer<ButtonList> onSave) {
		this.onSave = onSave;
	}

	private static ActionBase copyOf(ActionBase action) {
		ActionBase copy = ActionParser.parse(action.getKey());
		return copy == null ? action : copy;
	}

	/** A choice of the registry's actions (or events) for a button and an Add button. */
	private HBox addBar(boolean eventList) {
		ComboBox<String> types = new ComboBox<>();
		Map<String, String> byTitle = new LinkedHashMap<>();
		for (Map.Entry<String, ActionBase> entry : templates().entrySet()) {
			if (entry.getValue().isEvent() == eventList) {
				byTitle.put(entry.getValue().getTitle(), entry.getKey());
			}
		}
		types.getItems().addAll(byTitle.keySet());
		types.setPrefWidth(360);
		Button add = new Button(Messages.get("General.add"));
		add.setOnAction(e -> {
			String type = byTitle.get(types.getValue());
			ActionBase action = (type == null) ? null : ActionRegistry.create(type);
			if (action != null) {
				(eventList ? events : actions).add(action);
				changed = true;
				rebuildLists();
			}
		});
		return new HBox(8, types, add);
	}

	/** One action of each type that may be placed on a button, by type. */
	private static synchronized Map<String, ActionBase> templates() {
		if (TEMPLATES.isEmpty()) {
			for (String type : ActionRegistry.typesAllowedIn(BUTTON_CONTEXT)) {
				ActionBase action = ActionRegistry.create(type);
				if (action != null) {
					TEMPLATES.put(type, action);
				}
			}
		}
		return TEMPLATES;
	}

	private void rebuildLists() {
		fillList(actionBox, actions);
		fillList(eventBox, events);
	}

	private void fillList(VBox box, ArrayList<ActionBase> list) {
		box.getChildren().clear();
		for (int i = 0; i < list.size(); i++) {
			box.getChildren().add(buildRow(list, i));
		}
	}

	/** The action's editor pane, its bar (on/off, duplicate, delete ...) and the move buttons. */
	private HBox buildRow(ArrayList<ActionBase> list, int index) {
		ActionBase action = list.get(index);
		Pane pane = action.createPane(0, 0, 0, 0, 0);
		Node bar = action.createActionBar();
		if (bar == null) {
			bar = new ActionLayout(action).addToggle().addDuplicate().addDelete().build();
		}
		Button up = new Button("\u25B2");
		up.setDisable(index == 0);
		up.setOnAction(e -> move(list, index, index - 1));
		Button down = new Button("\u25BC");
		down.setDisable(index == list.size() - 1);
		down.setOnAction(e -> move(list, index, index + 1));
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		HBox row = new HBox(6);
		row.setAlignment(Pos.CENTER_LEFT);
		row.setPadding(new Insets(4));
		row.setStyle("-fx-background-color: #3a3a3a; -fx-background-radius: 4;");
		if (pane != null) {
			row.getChildren().add(pane);
		}
		row.getChildren().addAll(spacer, bar, up, down);
		return row;
	}

	private void move(ArrayList<ActionBase> list, int from, int to) {
		if (to < 0 || to >= list.size()) {
			return;
		}
		list.add(to, list.remove(from));
		changed = true;
		rebuildLists();
	}

	/** The bar buttons of a row: duplicate, delete, switch on/off; edits in a pane. */
	@Subscribe
	public void onActionChanged(ActionChangedEvent event) {
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> onActionChanged(event));
			return;
		}
		ActionBase action = event.getAction();
		ArrayList<ActionBase> list = actions.contains(action) ? actions : (events.contains(action) ? events : null);
		if (list == null) {
			if (action == null) {
				changed = true;
			}
			return;
		}
		changed = true;
		if (event.getChange() == ActionChangedEvent.DUPLICATE) {
			ActionBase copy = ActionParser.parse(action.getKey());
			if (copy != null) {
				list.add(list.indexOf(action) + 1, copy);
			}
			rebuildLists();
		} else if (event.getChange() == ActionChangedEvent.DELETE) {
			list.remove(action);
			rebuildLists();
		}
	}

	/** Puts the title and the edited lists into the button and hands it to the save callback. */
	private void save() {
		button.setName(titleField.getText());
		button.getActions().clear();
		button.getActions().addAll(actions);
		button.getGlobalEvents().clear();
		button.getGlobalEvents().addAll(events);
		button.refresh();
		changed = false;
		if (onSave != null) {
			onSave.accept(button);
		}
	}

	public boolean hasUnsavedChanges() {
		return changed;
	}

	/** Closes the editor; unsaved edits are dropped. */
	public void closeEditor() {
		changed = false;
		close();
	}

	/** An action pane is about to rebuild its rows: the list keeps its scroll position. */
	public void prepareRebuild() {
		scrollPosition = scrollPane.getVvalue();
		Platform.runLater(() -> scrollPane.setVvalue(scrollPosition));
	}

	/** An action's rows were rebuilt, which counts as an edit. */
	public void resetState() {
		changed = true;
	}
}
