/*
 * Builds a Value picker: when asked, the twenty local slots from LocalStateRegistry come first,
 * then every global Value from VariableRegistry, each wrapped as an ElementFilter. A typed name
 * becomes a global Value; it is created in the registry only if absent, added to the list unless
 * already there, and selected. OK or a double-click closes the window and hands the chosen filter,
 * wrapped in a Selection, to the listener.
 */
package app.gui.values.dialogs;

import app.core.localstates.LocalStateRegistry;
import app.core.localstates.StateKey;
import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.frames.Messages;
import app.gui.values.model.ElementFilter;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The Value picker: lists the global Values (and, when asked, the local values of a run), lets a
 * new Value be named, and hands the chosen one to the listener as an ElementFilter.
 */
public class ColorDialog extends Stage {

	/** What was picked; the callers read it under several names. */
	public static final class Selection {
		private final ElementFilter filter;

		Selection(ElementFilter filter) {
			this.filter = filter;
		}

		public ElementFilter getValue() { return filter; }

		public ElementFilter getSelectedValue() { return filter; }

		public ElementFilter getElement() { return filter; }

		public ElementFilter getItem() { return filter; }

		public ElementFilter getFilter() { return filter; }
	}

	public interface Listener {
		void valueSelected(Selection selection);
	}

	private final ListView<ElementFilter> list = new ListView<>();

	public ColorDialog(int width, int height, String backgroundColor, String textColor, boolean includeLocal, Listener listener) {
		setTitle(Messages.getString("ValuePicker.title"));
		if (includeLocal) {
			// Slots are numbered from 1, so the ids run ls1 through ls20.
			for (int i = 1; i <= 20; i++) {
				StateKey local = LocalStateRegistry.getInstance().getState("ls" + i);
				// The slot's placeholder becomes the key the value is read under, its label the
				// shown name.
				list.getItems().add(new ElementFilter(local.placeholder, local.label, "text", "local"));
			}
		}
		for (VariableValue value : VariableRegistry.getInstance().getValues()) {
			list.getItems().add(new ElementFilter(value.getKey(), value.getKey(), "text", "global"));
		}

		TextField newName = new TextField();
		newName.setPromptText(Messages.getString("ValuePicker.new_value"));
		HBox.setHgrow(newName, Priority.ALWAYS);
		Button add = new Button(Messages.getString("ValuePicker.add"));
		add.setOnAction(e -> {
			String name = newName.getText().trim();
			// A blank name, or one containing $local{, is ignored and the field keeps its text.
			if (name.isEmpty() || name.contains("$local{")) return;
			if (VariableRegistry.getInstance().getVariable(name) == null) {
				// Only a missing Value is created, with an empty text; an existing one keeps its
				// value.
				VariableRegistry.getInstance().setValue(name, "", false);
			}
			ElementFilter filter = new ElementFilter(name, name, "text", "global");
			// ElementFilter compares by key alone, so a name already listed is selected rather
			// than added twice.
			if (!list.getItems().contains(filter)) list.getItems().add(filter);
			list.getSelectionModel().select(filter);
			newName.clear();
		});

		Button ok = new Button(Messages.getString("General.ok"));
		ok.setOnAction(e -> choose(listener));
		list.setOnMouseClicked(e -> {
			// Only a double click chooses; a single click just selects the row.
			if (e.getClickCount() == 2) choose(listener);
		});

		HBox addRow = new HBox(5, newName, add);
		VBox root = new VBox(8, list, addRow, ok);
		VBox.setVgrow(list, Priority.ALWAYS);
		root.setPadding(new Insets(10));
		root.setStyle("-fx-background-color: " + backgroundColor + ";");
		addRow.setStyle("-fx-text-fill: " + textColor + ";");
		setScene(new Scene(root, width, height));
	}

	private void choose(Listener listener) {
		ElementFilter chosen = list.getSelectionModel().getSelectedItem();
		// With nothing selected, OK and double-click do nothing and the window stays open.
		if (chosen == null) return;
		close();
		if (listener != null) listener.valueSelected(new Selection(chosen));
	}
}
