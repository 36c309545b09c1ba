/*
 * Defines an action that stores a target page in kPP and a device identifier typed as free text in
 * kDI. The settings pane shows the page's short name on a picker that opens a page chooser dialog,
 * followed by a text field for the device identifier. describe combines both parameters. The
 * action bar adds a button that closes the editor window, confirming first when there are unsaved
 * changes, and posts a StatusResult with the stored page on the event bus.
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
import app.core.ui.ValueListener2;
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

public class GoToPageOnDeviceAction extends ActionBase {
	
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	/**
	 * Set when the pane is built; the picker and dialog callbacks use it for the owning window and
	 * to relabel the chosen page.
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

	public GoToPageOnDeviceAction() {

		this.setMeta("kActionType", "GOTO_PAGE_ON_DEVICE_ACTION");
		this.setMeta("kName", "Go To Page on Device");
		this.setMeta("kMN", Messages.getString("TouchObjectFrame.MenuItem_on_device_go_to_page"));
		this.setMeta("kColorIndex", 3);
		this.setMeta("kCI", 2);
		this.setMeta("kIsEvent", false);
		this.setMeta("kIsEdit", false);
		this.setMeta("kIsOnHoldReady", false);
		this.setMeta("link_ref", "on_device_go_to_page");
		// kPP starts as the localized "select page" text; kDI starts empty until the user types an
		// identifier.
		this.defineParam("kPP", Messages.getString("GoToPageAction.select_page_option"));
		this.defineParam("kDI", "");
	}

	@Override
	public final String describe() {

		String pageName = (String) this.getParam("kPP");
		String deviceName = (String) this.getParam("kDI");
		// Both values are shown as stored, so an unconfigured action reads with the placeholder
		// text and an empty device.
		return "Go to page [ " + pageName + " ] on device [ " + deviceName + " ]";
	}

	@Override
	public final void execute(ActionContext2 context) {

	}
	
	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {
		
		// Later calls return the cached pane, so its headline and text field reflect the
		// parameters at first build only.
		if (this.settingsPane != null) {
			return this.settingsPane;
		}

		String headline;
		String pageName = (String) this.getParam("kPP");
		// Same short-name derivation as the headline logic elsewhere: "/pages/Home.tml" yields
		// "Home", and a value with no separator is kept whole because -1 becomes 0.
		int idx = pageName.lastIndexOf(File.separator);
		pageName = pageName.substring(++idx);
		headline = pageName.replace(".tml", "");
		this.settingsPane = new ActionPaneBuilder(this);

		this.settingsPane.addText(1, Messages.getString("GoToPageAction.prefix"));
		// Each activation of the picker opens a new chooser dialog.
		this.pageNameField = this.settingsPane.addPicker(2, headline, (ColorPickerListener) c -> {
			
			// Colours are taken from the current theme at the index held in kColorIndex.
			String prefColor = ColorUtils.toHex(ThemeColors.current.primary((int) this.getMeta("kColorIndex")));
			String supColor = ColorUtils.toHex(ThemeColors.current.secondary((int) this.getMeta("kColorIndex")));
			Window window = this.pageNameField.getScene().getWindow();
			Stage owner = MainWindow.stage;
			// Prefers the picker's own window as owner when it is a Stage, falling back to the
			// main window.
			if (window instanceof Stage) {
				owner = (Stage) window;
			}

			PageChooserDialog dlgg;
			StringUtils.placeDialog((dlgg = new PageChooserDialog(400, 400, prefColor, supColor, ViewMode.VIEW_FOR_PAGES_AND_SPECIALS, (name) -> {
				this.pageNameField.getLabel().setText(StringUtils.toDisplayName(name));
				this.pageNameField.refresh();
				// The raw name from the dialog is stored, while the label shows its display form.
				this.setParam("kPP", name);
			}, null)), 400, this.pageNameField);
			dlgg.initOwner(owner);
			dlgg.show();
		});
		
		this.settingsPane.addText(2, Messages.getString("GoToPageOnDeviceAction.prefix_device_id"));
		String did = (String) this.getParam("kDI");
		// Each edit is stored in kDI as typed, with no check on its format.
		this.settingsPane.addTextField(3, did, (ValueListener2) result -> {
			this.setParam("kDI", (String) result);
		});

		return this.settingsPane;
	}

	public final String getPageName() {
		return (String) this.getParam("kPP");
	}

	@Override
	public final Node createActionBar() {

		// Adds toggle, duplicate and delete controls, then the button that leaves the editor for
		// the chosen page.
		HBox bar = new ActionLayout(this).addToggle().addDuplicate().addDelete()
				.addButton("Show in Desktop", "toolbox_icon_leave.png",
						(view, event) -> {
							Window window = view.getScene().getWindow();
							// Only an ActionWindow is handled; from any other window the click has
							// no effect.
							if (window instanceof ActionWindow) {
								if (((ActionWindow) window).hasUnsavedChanges()) {
									// When changes are unsaved, closing and posting wait on
									// ActionUtils.runScript returning true for the warning
									// message.
									if (ActionUtils.runScript(Messages.getString("Toolbox.message_you_have_not_saved_changes"))) {
										((ActionWindow) window).closeEditor();
										// Posts code 1001 with the kPP page, identical to the
										// no-changes branch.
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
