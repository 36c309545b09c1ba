/*
 * Defines an event entry that fires when the current page changes, filtered by a page stored in
 * kP. It registers only code 3 in IS_ALLOWED_IN and marks itself as an event in its metadata.
 * getEventKey returns the same text as its action type, and getEventHint gives a fixed English
 * hint whatever language is asked for. The settings pane shows a header and a page picker whose
 * chooser dialog offers pages and a wildcard entry and writes the choice into kP.
 */
package app.pages.actions;

import app.core.editor.ActionSource;
import app.core.editor.ColorPickerListener;
import app.core.launcher.ActionContext2;
import app.core.picker.ViewMode;
import app.core.picker.dialog.PageChooserDialog;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.theme.ThemeColors;
import app.desktop.ColorUtils;
import app.desktop.StringUtils;
import app.frames.Messages;
import app.main.MainWindow;

import java.io.File;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class OnPageChangedEvent extends ActionBase {

	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	/**
	 * Overwritten on each settings build, so callbacks always use the picker of the most recent
	 * pane.
	 */
	private ActionSource pageNameField;

	static {
		// Unlike the actions above, this event registers this single code only.
		IS_ALLOWED_IN.add(3);
	}

	public OnPageChangedEvent() {

		this.setMeta("kActionType", "ON_PAGE_CHANGED_EVENT");
		this.setMeta("kName", "When current Page is changed");
		this.setMeta("kMN", Messages.getString("Action.utility_when_page_is_changed"));
		this.setMeta("kCI", 2);
		this.setMeta("kColorIndex", 0);
		this.setMeta("kIsEvent", true);
		this.setMeta("kIsEdit", false);
		this.setMeta("kISC", false);
		this.setMeta("link_ref", "when_page_changed");
		// Starts as the localized "select page" text until a page is picked.
		this.defineParam("kP", Messages.getString("GoToPageAction.select_page_option"));
	}

	@Override
	public final String describe() {

		String pageName = (String) this.getParam("kP");
		return "When Page is changed to [ " + pageName + " ]";
	}

	@Override
	public final String getEventHint(int lang) {
		// The lang argument is not used; every language gets this text.
		return "When Page is changed";
	}

	@Override
	public final String getEventKey() {
		return "ON_PAGE_CHANGED_EVENT";
	}

	@Override
	public final void execute(ActionContext2 context) {

	}

	public final String getPageName() {
		return (String) this.getParam("kP");
	}

	@Override
	public final Pane createSettingsPane(int arg0, int arg1, int arg2, int arg3, int arg4) {
		
		String headline;
		String pageName = (String) this.getParam("kP");
		// "/pages/Home.tml" gives the headline "Home"; a value with no separator is kept whole
		// because -1 becomes 0.
		int idx = pageName.lastIndexOf(File.separator);
		pageName = pageName.substring(++idx);
		headline = pageName.replace(".tml", "");

		ActionPaneBuilder settingsPane = new ActionPaneBuilder(this);

		settingsPane.addHeader(1, Messages.getString("OnPageChangedEvent.action_label_prefix"),
				true);
		this.pageNameField = settingsPane.addPicker(3, headline, (ColorPickerListener) c -> {
			String prefColor = ColorUtils.toHex(ThemeColors.current.primary((int) this.getMeta("kColorIndex")));
			String supColor = ColorUtils.toHex(ThemeColors.current.secondary((int) this.getMeta("kColorIndex")));

			PageChooserDialog dlgg;
			// Offers pages plus a wildcard entry, where the go-to actions offer pages plus
			// specials.
			StringUtils.placeDialog((dlgg = new PageChooserDialog(400, 400, prefColor, supColor, ViewMode.VIEW_FOR_PAGES_AND_WILDCARD, (name) -> {
				this.pageNameField.getLabel().setText(StringUtils.toDisplayName(name));
				this.pageNameField.refresh();
				// The raw dialog result is stored in kP and its display form goes on the label.
				this.setParam("kP", name);
			}, null)), 400, this.pageNameField);
			// Always owned by the main window, whichever window holds the picker.
			dlgg.initOwner(MainWindow.stage);
			dlgg.show();
		});

		return settingsPane;
	};

}
