/*
 * Base stage for the page dialogs. It builds a tree whose top item is the pages folder and whose
 * children come from the page tree, plus a button row that ends with Cancel. Subclasses insert
 * their action buttons through addButton and read the choice through selectedPath.
 */
package app.core.pages.dialogs;

import app.core.pages.PageManager;
import app.core.pages.TreeNode;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * A dialog around the tree of page folders; the top item is the pages folder itself (path "").
 */
abstract class FolderDialog extends Stage {

	final TreeView<TreeNode> tree = new TreeView<>();
	final VBox box = new VBox(8);
	final HBox buttons = new HBox(8);

	FolderDialog(int width, int height, String title, boolean showTop) {
		setTitle(title);
		TreeNode top = new TreeNode();
		top.setName(Messages.get("PageManager.pages_folder"));
		top.setFolder(true);
		TreeItem<TreeNode> root = new TreeItem<>(top);
		root.setExpanded(true);
		// The top node's path stays at TreeNode's default empty string, which stands for the pages
		// folder.
		root.getChildren().addAll(PageManager.getInstance().getRoot().buildRootItems());
		tree.setRoot(root);
		// With the top hidden, nothing starts selected, so selectedPath returns null until the
		// user picks an item.
		tree.setShowRoot(showTop);
		if (showTop) {
			tree.getSelectionModel().select(root);
		}
		VBox.setVgrow(tree, Priority.ALWAYS);

		Button cancel = new Button(Messages.get("General_Cancel"));
		cancel.setOnAction(e -> close());
		buttons.getChildren().add(cancel);

		box.setPadding(new Insets(10));
		box.getChildren().addAll(tree, buttons);
		setScene(new Scene(box, width, height));
	}

	/** The chosen folder's path, or null. */
	String selectedPath() {
		TreeItem<TreeNode> item = tree.getSelectionModel().getSelectedItem();
		return item == null ? null : item.getValue().getPath();
	}

	Button addButton(String text, Runnable action) {
		Button button = new Button(text);
		button.setOnAction(e -> action.run());
		// Inserting at size - 1 keeps Cancel last: two calls give A, B, Cancel.
		buttons.getChildren().add(buttons.getChildren().size() - 1, button);
		return button;
	}
}
