/*
 * Defines an action that stores a target page in the KEY_PAGE_NAME parameter, which starts as a
 * localized placeholder. normalizeParams turns a bare name into a separator-prefixed ".tml" path,
 * leaving the placeholder and "(Previous Page)" alone. The settings pane shows the page's short
 * name and opens a page chooser dialog whose result is written back to the label and the
 * parameter. The action bar adds a button that closes the editor window, asking first if there are
 * unsaved changes, and posts a StatusResult carrying the page name on the event bus.
 */
package app.pages.actions;

import app.core.actions.ActionUtils;
import app.core.editor.ActionSource;
import app.core.editor.ColorPickerListener;
import app.core.launcher.ActionContext2;
import app.core.launcher.StatusResult;
import app.core.picker.ViewMode;
import app.core.picker.dialog.PageChooserDialog;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.actions.base.ActionLayout;
import app.core.theme.ThemeColors;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.StringUtils;
import app.frames.ActionWindow;
import app.frames.Messages;
import app.main.MainWindow;

import java.io.File;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

public class GoToPageAction extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	/**
	 * The picker created in createSettingsPane; the picker and dialog callbacks read it later to
	 * find the owning window and to update the label.
	 */
	private ActionSource pageNameField;

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public GoToPageAction() {

		this.setMeta("kActionType", "GOTO_PAGE_ACTION");
		this.setMeta("kName", "Go To page");
		this.setMeta("kColorIndex", 3);
		this.setMeta("kCI", 2);
		this.setMeta("kIsEvent", false);
		this.setMeta("kIsEdit", false);
		this.setMeta("kIsOnHoldReady", false);
		this.setMeta("link_ref", "go_to_page");
		// The placeholder doubles as the "nothing chosen" value that normalizeParams recognizes
		// and leaves unchanged.
		this.defineParam("KEY_PAGE_NAME", Messages.getString("GoToPageAction.select_page_option"));
	}

	// Turns a bare page name into a page file path
	@Override
	public final void normalizeParams() {
		
		String pageName = (String) this.getParam("KEY_PAGE_NAME");
		// Stops once the value already ends in ".tml", so repeated calls are harmless; on a
		// Unix-style system "Home" becomes "/Home.tml" and a second call keeps it.
		if (!pageName.trim().endsWith(".tml") && !pageName.equalsIgnoreCase(Messages.getString("GoToPageAction.select_page_option"))
				&& !pageName.equalsIgnoreCase("(Previous Page)")) {
			this.setParam("KEY_PAGE_NAME", File.separator + pageName + ".tml");
		}
	}

	@Override
	public final String describe() {

		String pageName = (String) this.getParam("KEY_PAGE_NAME");
		return "Go to page [ " + pageName + " ]";
	}

	@Override
	public final void execute(ActionContext2 context) {

	}

	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {

		if (this.settingsPane != null) {
			return this.settingsPane;
		}

		String headline;
		String pageName = (String) this.getParam("KEY_PAGE_NAME");
		// Derives the short name shown on the picker: "/pages/Home.tml" gives index 6, the
		// substring "Home.tml" and the headline "Home".
		int idx = pageName.lastIndexOf(File.separator);
		// With no separator lastIndexOf returns -1, and the pre-increment turns it into 0 so the
		// whole string is kept.
		pageName = pageName.substring(++idx);
		headline = pageName.replace(".tml", "");

		this.settingsPane = new ActionPaneBuilder(this);

		this.settingsPane.addText(1, Messages.getString("GoToPageAction.prefix"));
		// The listener runs each time the picker is activated, building and showing a fresh
		// chooser dialog.
		this.pageNameField = this.settingsPane.addPicker(3, headline, (ColorPickerListener) c -> {

			// Dialog colours come from the current theme at the index stored in kColorIndex,
			// converted to hex strings.
			String prefColor = ColorUtils.toHex(ThemeColors.current.primary((int) this.getMeta("kColorIndex")));
			String supColor = ColorUtils.toHex(ThemeColors.current.secondary((int) this.getMeta("kColorIndex")));
			Window window = this.pageNameField.getScene().getWindow();
			Stage owner = MainWindow.stage;
			// Owns the dialog by the picker's own window when that is a Stage, otherwise by the
			// main window.
			if (window instanceof Stage) {
				owner = (Stage) window;
			}

			PageChooserDialog dlgg;
			StringUtils.placeDialog((dlgg = new PageChooserDialog(400, 400, prefColor, supColor, ViewMode.VIEW_FOR_PAGES_AND_SPECIALS, (name) -> {
				this.pageNameField.getLabel().setText(StringUtils.toDisplayName(name));
				this.pageNameField.refresh();
				// The label shows the display form, while the parameter stores the name exactly as
				// the dialog returned it.
				this.setParam("KEY_PAGE_NAME", name);
			}, null)), 400, this.pageNameField);
			dlgg.initOwner(owner);
			dlgg.show();
		});

		return this.settingsPane;
	}

	public final String getPageName() {
		return (String) this.getParam("KEY_PAGE_NAME");
	}

	@Override
	public final Node createActionBar() {

		// Toggle, duplicate and delete controls are followed by the button that leaves the editor
		// for the page.
		HBox bar = new ActionLayout(this).addToggle().addDuplicate().addDelete()
				.addButton("Show in Desktop", "toolbox_icon_leave.png",
						(view, event) -> {
							Window window = view.getScene().getWindow();
							// The button acts only inside an ActionWindow; in any other window it
							// does nothing.
							if (window instanceof ActionWindow) {
								if (((ActionWindow) window).hasUnsavedChanges()) {
									// With unsaved changes the editor is closed and the event
									// posted only if ActionUtils.runScript with the warning
									// message returns true.
									if (ActionUtils.runScript(Messages.getString("Toolbox.message_you_have_not_saved_changes"))) {
										((ActionWindow) window).closeEditor();
										// Posts code 1001 with the stored page name, the same
										// event as in the no-changes branch below.
										EventBusHolder.getBus().post(new StatusResult(1001, this.getPageName()));
									}
								} else {
									((ActionWindow) window).closeEditor();
									EventBusHolder.getBus().post(new StatusResult(1001, this.getPageName()));
								}
							}
						})
				.build();
		return bar;
	}
}
