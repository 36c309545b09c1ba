/*
 * Opens a window that lists the file names of the running processes' commands, sorted without
 * regard to case with duplicates merged, above an explanation and a close button. The static flag
 * shown turns true when the window appears and false when it is hidden, so other code can tell
 * whether one is open.
 */
package app.board;

import app.frames.Messages;

import java.io.File;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Lists the names of the running processes, the names page navigation by file name matches.
 * Only one is open at a time (shown).
 */
public final class ProcessListDialog extends Stage {

	static final AtomicBoolean shown = new AtomicBoolean(false);

	public ProcessListDialog() {
		setTitle(Messages.get("AutoNavigation.show_processes_button_label"));
		TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		// Processes whose command the platform does not report are left out. new File keeps only
		// the last part of the path.
		ProcessHandle.allProcesses().forEach(p -> p.info().command().ifPresent(c -> names.add(new File(c).getName())));

		ListView<String> list = new ListView<>();
		list.getItems().addAll(names);
		VBox.setVgrow(list, Priority.ALWAYS);

		Button close = new Button(Messages.get("General.close"));
		close.setOnAction(e -> close());

		VBox box = new VBox(8, new Label(Messages.get("MainStage.Label_explanation_page_navigation_when_process_is_active")), list, close);
		box.setPadding(new Insets(10));
		setScene(new Scene(box, 700, 400));
		setOnShown(e -> shown.set(true));
		setOnHidden(e -> shown.set(false));
	}
}
