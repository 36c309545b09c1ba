/*
 * Fills an undecorated stage with a filter field, a page tree and select and cancel buttons, plus
 * a pattern button in wildcard mode. fill builds a new hidden root each time and, in specials
 * mode, puts the Previous Page entry first. select searches depth-first for the starting page and
 * expands the folders above it. choose and pick close the stage before calling the listener.
 */
package app.core.picker.dialog;

import app.core.pages.PageManager;
import app.core.pages.TreeNode;
import app.core.picker.ViewMode;
import app.frames.Messages;

import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Picks a page from the page tree (typing filters it by path). Choosing a page, by double click
 * or the select button, hands its path to the listener and closes the chooser; so does losing the
 * focus, without a choice.
 */
public class PageChooserDialog extends Stage {

	/** The special page that stands for the page shown before. */
	public static final String PREVIOUS_PAGE = "(Previous Page)";

	private final ViewMode mode;
	private final Consumer<String> listener;
	private final TreeView<TreeNode> tree = new TreeView<>();
	private final TextField filter = new TextField();

	public PageChooserDialog(int width, int height, String background, String foreground, ViewMode mode, Consumer<String> listener, String selectedPath) {
		this.mode = mode;
		this.listener = listener;
		initStyle(StageStyle.UNDECORATED);

		filter.setPromptText(Messages.get("PageChooser.filter_prompt"));
		// Each change of the text rebuilds the whole tree, so a selection made before typing is
		// lost.
		filter.textProperty().addListener((o, oldText, text) -> fill(text));

		tree.setShowRoot(false);
		tree.setOnMouseClicked(e -> {
			if (e.getClickCount() == 2) {
				choose();
			}
		});
		VBox.setVgrow(tree, Priority.ALWAYS);

		Button select = new Button(Messages.get("PageChooser.select"));
		select.setOnAction(e -> choose());
		Button cancel = new Button(Messages.get("General_Cancel"));
		cancel.setOnAction(e -> close());
		HBox buttons = new HBox(8, select, cancel);
		if (mode == ViewMode.VIEW_FOR_PAGES_AND_WILDCARD) {
			Button pattern = new Button(Messages.get("PageChooser.use_pattern"));
			// Hands on the trimmed typed text as a pattern; pick ignores empty text.
			pattern.setOnAction(e -> pick(filter.getText().trim()));
			buttons.getChildren().add(pattern);
		}

		VBox box = new VBox(8, filter, tree, buttons);
		box.setPadding(new Insets(10));
		box.setStyle("-fx-background-color: " + background + "; -fx-border-color: " + foreground + ";");
		setScene(new Scene(box, width, height));
		// Losing focus closes the stage without calling the listener.
		focusedProperty().addListener((o, was, focused) -> {
			if (!focused) {
				close();
			}
		});

		fill("");
		// Runs after fill so the first tree exists; a null selectedPath leaves nothing selected.
		select(tree.getRoot(), selectedPath);
	}

	private void fill(String text) {
		TreeNode top = new TreeNode();
		top.setFolder(true);
		TreeItem<TreeNode> root = new TreeItem<>(top);
		if (mode == ViewMode.VIEW_FOR_PAGES_AND_SPECIALS) {
			TreeNode previous = new TreeNode();
			previous.setName(PREVIOUS_PAGE);
			previous.setPath(PREVIOUS_PAGE);
			root.getChildren().add(new TreeItem<>(previous));
		}
		// The filter text is lower-cased here; buildFilteredRootItems does the matching.
		root.getChildren().addAll(PageManager.getInstance().getRoot().buildFilteredRootItems(text.toLowerCase()));
		tree.setRoot(root);
	}

	private boolean select(TreeItem<TreeNode> item, String path) {
		if (path == null) {
			return false;
		}
		for (TreeItem<TreeNode> child : item.getChildren()) {
			// Folders are never matches but are still searched; the compare ignores case, so
			// /Home.tml matches /home.tml.
			if (!child.getValue().isFolder() && child.getValue().getPath().equalsIgnoreCase(path)) {
				tree.getSelectionModel().select(child);
				return true;
			}
			if (select(child, path)) {
				// Expanding on the way back up opens every folder between the root and the found
				// page.
				child.setExpanded(true);
				return true;
			}
		}
		return false;
	}

	private void choose() {
		TreeItem<TreeNode> item = tree.getSelectionModel().getSelectedItem();
		// With no selection or a folder selected, nothing happens and the stage stays open.
		if (item != null && !item.getValue().isFolder()) {
			pick(item.getValue().getPath());
		}
	}

	private void pick(String path) {
		// An empty path, such as blank pattern text, leaves the stage open.
		if (path.isEmpty()) {
			return;
		}
		close();
		listener.accept(path);
	}
}
