/*
 * Builds a fixed-width side panel whose tab pane shows a tree of catalog controls that the user
 * drags onto the screen. The buttons and sliders trees are each built by a create method that asks
 * ControlCatalog for the items of one StateFormatter category. Group rows get a dark background,
 * leaf rows show their graphic, and dragging a leaf starts a MOVE drag carrying the text "pmc-"
 * plus the item id. The buttons tree also saves which top-level groups are collapsed through Pref
 * and restores them on every rebuild. reloadContent clears the catalog cache and rebuilds both
 * tabs on the FX thread, and refreshControls delegates to it.
 */
package app.board;

import app.core.connection.ConnectionManager;
import app.core.controls.ControlCatalog;
import app.core.controls.ControlItem;
import app.core.controls.StateFormatter;
import app.core.logging.Logger;
import app.core.style.StyleProvider;
import app.core.utilities.Pref;
import app.desktop.UiStyle;
import app.frames.Messages;
import app.main.BaseScreen;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Panel to drag desired controls to screen.
 */
public final class PlugAndPlayPanel extends BaseScreen {

	private TabPane tabPane;
	private Tab buttonsTab;
	private Tab slidersTab;

	/**
	 * Create the panel.
	 */
	public PlugAndPlayPanel() {

		VBox vb = new VBox();
		vb.prefHeightProperty().bind(this.heightProperty());
		vb.getStyleClass().add("panelSimple");
		vb.setStyle(StyleProvider.getInstance().getStyle());

		this.setPrefWidth(270);
		this.setMaxWidth(270);
		this.setMinWidth(270);

		this.getStyleClass().add("generalTabBackground");
		this.setStyle(StyleProvider.getInstance().getStyle());

		// Tab pane with the control categories
		this.tabPane = new TabPane();
		this.tabPane.getStyleClass().add("PlugAndPlayControlsTabPane");
		this.tabPane.setStyle(StyleProvider.getInstance().getStyle());

		this.buttonsTab = new Tab(Messages.getString("PlugAndPlay.lbl_category_buttons"));
		this.buttonsTab.setClosable(false);
		this.buttonsTab.setOnSelectionChanged(event -> this.updateTabs());
		this.tabPane.getTabs().add(this.buttonsTab);
		this.buttonsTab.setContent(this.createButtonsContent());

		// The sliders tab is created but not added to the tab pane
		this.slidersTab = new Tab(Messages.getString("PlugAndPlay.lbl_category_sliders"));
		this.slidersTab.setClosable(false);
		this.slidersTab.setOnSelectionChanged(event -> this.updateTabs());
		this.slidersTab.setContent(this.createSlidersContent());

		vb.getChildren().add(this.tabPane);

		this.getChildren().add(vb);
		VBox.setVgrow(vb, Priority.SOMETIMES);
		this.setPadding(new Insets(2, 2, 2, 0));

		// Enable overlay
		if (!ConnectionManager.getInstance().isFeatureEnabled() && this.overlay == null) {
			// The null check on overlay keeps a second overlay from being stacked when the base
			// screen already has one.
			this.showOverlay(true);
		}
	}

	// ===============================================================================
	// Create the sliders tab
	// ===============================================================================
	private VBox createSlidersContent() {
		VBox content = new VBox(10);
		content.setPadding(new Insets(10, 0, 6, 0));

		Label explain = new Label(Messages.getString("PlugAndPlay.lbl_explain_sliders"));
		explain.setStyle("-fx-text-fill: white; -fx-font-size:12px; -fx-min-height: 56px;");
		explain.setWrapText(true);
		explain.setPadding(new Insets(0, 10, 0, 10));

		content.getChildren().add(explain);
		VBox.setVgrow(explain, Priority.ALWAYS);
		VBox.setMargin(explain, new Insets(0, 0, 0, 0));

		// Root tree
		TreeItem<ControlItem> root = new TreeItem<>(new ControlItem());
		root.setExpanded(true);

		// List of actions
		ArrayList<TreeItem<ControlItem>> lstActionItems;

		// Top-level entries come from the catalog for the SLIDERS category and sit under a root
		// that is never shown (setShowRoot false below).
		lstActionItems = ControlCatalog.getInstance().getTreeItems(StateFormatter.SLIDERS, "");
		root.getChildren().addAll(lstActionItems);

		// Add placeholder if there are no items
		if (root.getChildren().size() <= 0) {
			// Create the message item
			ControlItem actionListItem = new ControlItem();
			// When the catalog returns nothing, a single item named with the localized
			// no-premade-controls text is added. The cell factory recognises it by comparing the
			// name against that same text, ignoring case, and draws it as a wrapped grey label
			// instead of plain text.
			actionListItem.setName(Messages.getString("PlugAndPlay.lbl_no_premade_controls_available"));
			root.getChildren().add(new TreeItem<ControlItem>(actionListItem));
		}

		TreeView<ControlItem> treeView = new TreeView<>(root);
		treeView.getStyleClass().add("ActionCategoryList");
		treeView.setStyle(StyleProvider.getInstance().getStyle());
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.NEVER);

		content.getChildren().add(treeView);

		// Define the cell factory to create cells with drag functionality
		treeView.setCellFactory(tv -> {
			// Each cell clears its style first because TreeView reuses cells for different items
			// while scrolling; without the reset, a leaf row could keep a group row's dark
			// background.
			TreeCell<ControlItem> cell = new TreeCell<ControlItem>() {

				@Override
				public final void updateItem(ControlItem item, boolean empty) {
					super.updateItem(item, empty);

					// Reset the style
					this.setStyle("");

					// If the cell is empty, set graphic to null and clear text
					if (empty) {
						this.setText("");
						this.setGraphic(null);
					} else {
						// Set the text of the cell
						this.setText(item.getName());

						// For group items, with custom background
						if (item.isGroup()) {
							this.setGraphic(item.getGraphic());

							this.setStyle(
									"-fx-background-color: #3e3e3e;" + "-fx-text-fill: #ffffff; " + "");

						} else {

							if (item.getName().equalsIgnoreCase(Messages.getString("PlugAndPlay.lbl_no_premade_controls_available"))) {
								Label explain = new Label(item.getName());
								explain.setWrapText(true);
								explain.setStyle("-fx-pref-height:80px; -fx-text-fill:#bbbbbb; -fx-pref-width:200px;");

								// Set the cell's graphic and disable the text
								this.setGraphic(explain);
								this.setText("");
							} else {
								// For non-group items
								this.setGraphic(item.getGraphic());

								this.setStyle("-fx-background-color: transparent;"
										+ "-fx-text-fill: #aaaaaa; " + "");

							}
						}
					}
				}
			};

			// Have each item be draggable
			// Configure drag detection on the cell
			cell.setOnDragDetected(event -> {
				// Only non-empty, non-group cells start a drag. For those cells the event is
				// consumed even when the item has no control, while group rows and empty cells
				// leave the event unconsumed.
				if (!cell.isEmpty() && !cell.getItem().isGroup()) {
					if (cell.getItem().getControl() != null) {
						Integer index = cell.getIndex();

						// When a drag is initiated, add this item to the dragboard
						Logger.getInstance().debug("DragIssue", "(1) Index: " + index);

						// MOVE is the only transfer mode offered, and a snapshot of the cell
						// becomes the image shown under the pointer while dragging.
						Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);

						db.setDragView(cell.snapshot(null, null));

						ClipboardContent content1 = new ClipboardContent();
						// The payload is plain text made of "pmc-" followed by the item id, so an
						// item whose id is 12 puts "pmc-12" on the dragboard.
						String cn = "pmc-" + cell.getItem().getId();
						content1.put(DataFormat.PLAIN_TEXT, cn);
						db.setContent(content1);

					}
					event.consume();
				}

			});

			return cell;

		});

		// Moving over the tree resets this panel's cursor to the default arrow.
		treeView.setOnMouseMoved(e -> {
			this.setCursor(Cursor.DEFAULT);
		});

		return content;

	}

	// ===============================================================================
	// Create the buttons tab
	// ===============================================================================
	private VBox createButtonsContent() {

		VBox content = new VBox(10);
		content.setPadding(new Insets(10, 0, 6, 0));

		Label explain = new Label(Messages.getString("PlugAndPlay.lbl_explain_buttons"));
		explain.setStyle("-fx-text-fill: white; -fx-font-size:12px; -fx-min-height: 56px;");
		explain.setWrapText(true);
		explain.setPadding(new Insets(0, 10, 0, 10));

		content.getChildren().add(explain);
		VBox.setVgrow(explain, Priority.ALWAYS);
		VBox.setMargin(explain, new Insets(0, 0, 0, 0));

		StackPane sp = new StackPane();

		// Root tree
		TreeItem<ControlItem> root = new TreeItem<>(new ControlItem());
		root.setExpanded(true);

		// List of actions
		ArrayList<TreeItem<ControlItem>> lstActionItems;

		// For buttons, an extra TreeItem with no value is appended after the catalog entries. The
		// cell factory draws it as a blank row at least 40 pixels high at the end of the list, and
		// the drag and collapse code skip it because its value is null.
		lstActionItems = ControlCatalog.getInstance().getTreeItems(StateFormatter.BUTTONS, "");
		lstActionItems.add(new TreeItem<>());
		root.getChildren().addAll(lstActionItems);

		if (root.getChildren().size() > 0) {
			// Collapsed groups are stored as one string of names, each followed by a comma, such
			// as "Audio,Lights,". A top-level item whose name plus a comma occurs in that string
			// starts collapsed, so with that value the Lights group is collapsed and a Video group
			// stays expanded.
			String ex = Pref.getInstance().getCollapsedGroups();
			for (TreeItem<ControlItem> et : root.getChildren()) {
				if (!(et != null && et.getValue() != null
						&& ex.contains(et.getValue().getName() + ","))) {
					continue;
				}
				et.setExpanded(false);
			}
		} else {
			// Create the message item for no actions in this category
			ControlItem actionListItem = new ControlItem();
			actionListItem.setName(Messages.getString("PlugAndPlay.lbl_no_premade_controls_available"));
			root.getChildren().add(new TreeItem<>(actionListItem));
		}

		TreeView<ControlItem> treeView = new TreeView<>(root);
		treeView.getStyleClass().add("ActionCategoryList");
		treeView.setStyle(StyleProvider.getInstance().getStyle());
		treeView.setShowRoot(false);
		// A very large preferred height makes the tree take all the vertical space the stack pane
		// allows instead of its default height.
		treeView.setPrefHeight(5000);
		VBox.setVgrow(treeView, Priority.SOMETIMES);

		sp.getChildren().add(treeView);

		// Define the cell factory for handling items in the tree
		treeView.setCellFactory(tv -> {
			TreeCell<ControlItem> cell = new TreeCell<ControlItem>() {

				@Override public final void updateItem(ControlItem item, boolean empty) {
					super.updateItem(item, empty);

					this.setStyle("");

					if (empty) {
						this.setText("");
						this.setGraphic(null);
					} else {
						// A non-empty cell with a null item is the blank trailing row. Min height
						// is set back to 0 for real items below, because a reused cell may
						// previously have held that 40-pixel row.
						if (item == null) {
							this.setText(" ");
							this.setGraphic(null);
							this.setMinHeight(40);

							this.setStyle(
									"-fx-background-color: transparent;" + "-fx-text-fill: #ffffff; ");

						} else {
							this.setMinHeight(0);
							// Set the text of the cell
							this.setText(item.getName());

							// For group items, with custom background
							if (item.isGroup()) {
								this.setGraphic(item.getGraphic());

								this.setStyle(
										"-fx-background-color: #3e3e3e;" + "-fx-text-fill: #ffffff; ");

							} else {

								if (item.getName()
										.equalsIgnoreCase(Messages.getString("PlugAndPlay.lbl_no_premade_controls_available"))) {
									Label explain = new Label(item.getName());
									explain.setWrapText(true);
									explain.setStyle(
											"-fx-pref-height:80px; -fx-text-fill:#bbbbbb; -fx-pref-width:200px;");

									// Set the cell's graphic and disable the text
									this.setGraphic(explain);
									this.setText("");
								} else {
									// For non-group items
									this.setGraphic(item.getGraphic());

									this.setStyle("-fx-background-color: transparent;"
											+ "-fx-text-fill: #aaaaaa; ");
								}
							}
						}
					}
				}
			};

			// Have each item be draggable
			// Configure drag detection on the cell
			cell.setOnDragDetected(event -> {
				// Unlike the sliders tree, this also checks for a null item, so the blank trailing
				// row can never start a drag.
				if (!cell.isEmpty() && cell.getItem() != null && !cell.getItem().isGroup()) {
					if (cell.getItem().getControl() != null) {

						Integer index = cell.getIndex();

						// When a drag is initiated, add this item to the dragboard
						Logger.getInstance().debug("DragIssue", "(1) Index: " + index);

						Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);

						db.setDragView(cell.snapshot(null, null));

						ClipboardContent content1 = new ClipboardContent();
						String cn = "pmc-" + cell.getItem().getId();
						content1.put(DataFormat.PLAIN_TEXT, cn);
						db.setContent(content1);

					}
					event.consume();
				}

			});
			return cell;

		});

		treeView.setOnMouseMoved(e -> {
			this.setCursor(Cursor.DEFAULT);
		});

		// Remember which groups are collapsed
		treeView.expandedItemCountProperty().addListener((observable, oldValue, newValue) -> {
			StringBuilder exceptions = new StringBuilder();
			for (TreeItem<ControlItem> et : root.getChildren()) {
				if (et != null && et.getValue() != null && !et.isExpanded()) {
					exceptions.append(et.getValue().getName()).append(",");
				}
			}
			Pref.getInstance().setCollapsedGroups(exceptions.toString());
		});

		// A 238 by 70 gradient strip, darkest at its bottom edge and fading to transparent upward,
		// is layered over the bottom-left of the tree. Because it is mouse transparent, it never
		// blocks clicks or drags on the rows beneath it.
		HBox shadowBox = new HBox();
		UiStyle.setPaneSize(shadowBox, 238, 70);
		StackPane.setAlignment(shadowBox, Pos.BOTTOM_LEFT);
		shadowBox.setStyle("-fx-background-color: "
				+ "linear-gradient(from 0px 70" + "px to 0px 0px, #313131, transparent);");
		shadowBox.setMouseTransparent(true);
		sp.getChildren().add(shadowBox);

		content.getChildren().add(sp);

		return content;
	}

	@Override
	public final void refreshControls() {
		// Every refresh discards and rebuilds both trees, so expansion state survives only through
		// the collapsed-groups preference.
		this.reloadContent();
	}

	private void updateTabs() {
		if (this.buttonsTab != null && this.slidersTab != null) {
			return;
		}
	}

	@Override
	public final void onHide() {
		// All built content is removed from this panel before the base class handles the hide.
		this.getChildren().clear();
		super.onHide();
	}

	/**
	 * Clears the catalog cache, then queues the rebuild of both tabs with Platform.runLater. This
	 * way the new tree views are created and swapped in on the JavaFX application thread,
	 * whichever thread calls this. Each rebuild also re-reads the collapsed groups from Pref.
	 */
	public final void reloadContent() {

		// Clear the cached controls before rebuilding the tabs
		ControlCatalog.getInstance().clearCache();

		Platform.runLater(() -> {
			this.buttonsTab.setContent(this.createButtonsContent());
			this.slidersTab.setContent(this.createSlidersContent());
		});

	}
}
