/*
 * Reads the color of one screen pixel and stores it as text in a value the user picks. The
 * constructor registers the action's info and four parameters (x, y, output format, target value).
 * createPane edits those parameters, and execute reads them back at run time. execute resolves the
 * coordinates through VariableResolver and replaces -1 with the current pointer position, which it
 * reads on the JavaFX thread. It then samples the pixel with an AWT Robot, formats it and writes
 * it to a local or a global value. The stored-color helpers at the end read and write the same
 * kVal parameter, which holds the JSON text of an ElementFilter.
 */
package app.screen.actions;

import app.frames.Messages;
import app.upgrade.ActionNotifier;
import app.desktop.StringUtils;
import app.desktop.ColorUtils;
import app.desktop.MouseControl;
import app.desktop.VariableResolver;
import app.gui.values.model.ElementFilter;
import app.gui.values.dialogs.ColorDialog;
import app.core.connection.ConnectionManager;
import app.core.localstates.VariableRegistry;
import app.core.theme.HueColors;
import app.main.MainWindow;
import app.core.editor.ActionSource;
import app.core.editor.ActionSourceListener;
import app.core.launcher.ChoiceOption;
import app.core.launcher.ActionContext2;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.logging.Logger;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class GetScreenPixelColorAction extends ActionBase {

	public static String ACTION_TYPE = "GET_SCREEN_PIXEL_ACTION";
	/**
	 * A fixed set of six integer codes, filled once in the static block below; nothing in this
	 * class changes it.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;
	static {
		IS_ALLOWED_IN = new HashSet<>();
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * Format ids stored in parameter kM; execute switches on them, and colorFormats pairs each id
	 * with its localized label.
	 */
	public static final int GET_SCREEN_PIXEL_COLOR_FORMAT_HEX = 0;
	public static final int GET_SCREEN_PIXEL_COLOR_FORMAT_RGB = 1;
	public static final int GET_SCREEN_PIXEL_COLOR_FORMAT_DECIMALS = 2;
	public static final int GET_SCREEN_PIXEL_COLOR_FORMAT_INT = 3;
	/**
	 * Holds one option per format id; createPane uses ChoiceOption.findById to preselect the
	 * option matching the stored kM.
	 */
	private static ArrayList<ChoiceOption> colorFormats;
	static {
		colorFormats = new ArrayList<>();
		colorFormats.add(new ChoiceOption(GET_SCREEN_PIXEL_COLOR_FORMAT_HEX, Messages.getString("GetScreenPixelColorAction.color_format_hex")));
		colorFormats.add(new ChoiceOption(GET_SCREEN_PIXEL_COLOR_FORMAT_RGB, Messages.getString("GetScreenPixelColorAction.color_format_rgb")));
		colorFormats.add(new ChoiceOption(GET_SCREEN_PIXEL_COLOR_FORMAT_DECIMALS, Messages.getString("GetScreenPixelColorAction.color_format_decimals")));
		colorFormats.add(new ChoiceOption(GET_SCREEN_PIXEL_COLOR_FORMAT_INT, Messages.getString("GetScreenPixelColorAction.color_format_integer_number")));
	}

	public GetScreenPixelColorAction() {
		setInfo("kActionType", ACTION_TYPE);
		setInfo("kName", "Get Screen Pixel Color");
		setInfo("kMN", Messages.getString("TouchObjectFrame.MenuItem_get_screen_pixel_color"));
		setInfo("kCI", 5003);
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		// Reference string for links
		setInfo("link_ref", "get_screen_pixel_color");
		
		// Coordinates stay strings so they can hold a variable reference that is resolved only
		// when execute runs; a resolved value of -1 means the pointer position.
		addParam("kX", "0"); //string number or variable
		addParam("kY", "0"); //string number or variable
		addParam("kM", GET_SCREEN_PIXEL_COLOR_FORMAT_HEX); //color output mode (0=HEX, 1=RGB, 2=decimals, 3=number-int)
		// Empty until a value is chosen; afterwards it holds the JSON text written by the picker
		// dialog or by setStoredColor.
		addParam("kVal", ""); //Value ID
	}

	@Override
	public void execute(ActionContext2 context) {
		// If the connection manager reports no connection yet, the action only logs a warning and
		// shows the upgrade notice with its menu name.
		if (!ConnectionManager.getInstance().hasEverConnected()) {
			Logger.getInstance().warning("Actions", "Could not run the Get Screen Pixel action, Pro Upgrade is required for actions using Values. If Pro upgrade active, press refresh on your mobile device.");
			// Notify the user
			ActionNotifier.showUpgradeRequired(new String[]{
				(String) getInfo("kMN")
			});
			return;
		}
		// The empty check runs on the raw parameter, before variables are resolved.
		String p_kX = (String) getParam("kX");
		if (p_kX == null || p_kX.isEmpty()) {
			Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color of a none existing location (x). ");
			return;
		}
		String p_kY = (String) getParam("kY");
		if (p_kY == null || p_kY.isEmpty()) {
			Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color of a none existing location (y). ");
			return;
		}
		String p_kX_str = VariableResolver.resolve(p_kX, context);
		String p_kY_str = VariableResolver.resolve(p_kY, context);
		int x, y;
		// Both coordinates are parsed in one try, so a bad x or a bad y aborts the action; text
		// such as "10.5" or " 10" also fails here.
		try {
			x = Integer.parseInt(p_kX_str);
			y = Integer.parseInt(p_kY_str);
		} catch (Exception e) {
			Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color of a non-number existing location (x,y). ");
			return;
		}
		// -1 means the current mouse pointer position
		if (x == -1) {
			// The pointer is read inside a FutureTask that Platform.runLater runs on the JavaFX
			// thread; get() blocks this thread until it finishes. Interruption is logged as (1)
			// and an exception thrown by the read as (2).
			FutureTask futureTask = new FutureTask<>(()->{ return (int) MouseControl.getPointerX();});
			Platform.runLater(futureTask);
			try {
				x = (int) futureTask.get();
			} catch (InterruptedException e) {
				Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color, failed to get mouse location (1). ");
				return;
			} catch (ExecutionException e) {
				Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color, failed to get mouse location (2). ");
				return;
			}
		}
		// y is handled on its own, so x=-1 with y=300 keeps 300 and only replaces x.
		if (y == -1) {
			FutureTask futureTask = new FutureTask<>(()->{return (int) MouseControl.getPointerY();});
			Platform.runLater(futureTask);
			try {
				y = (int) futureTask.get();
			} catch (InterruptedException e) {
				Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color, failed to get mouse location (1). ");
				return;
			} catch (ExecutionException e) {
				Logger.getInstance().warning("Actions", "Cannot Get Screen Pixel Color, failed to get mouse location (2). ");
				return;
			}
		}
		String state_ID_color_address;
		ElementFilter current_active_value_picker;
		try {
			// A kVal that cannot be parsed, including one never set, aborts before the screen is
			// read.
			state_ID_color_address = (String) getParam("kVal");
			current_active_value_picker = ElementFilter.parse(state_ID_color_address);
		} catch (Exception e2) {
			Logger.getInstance().warning("State System", "Cannot Get Screen Pixel Color and set to an not existing Value (01)");
			return;
		}
		// The constructor and the choice box listener both store kM as an int, which this cast
		// relies on.
		int color_format = (int) getParam("kM");
		Color awtColor;
		try {
			// A new Robot is created on every run; if it cannot be created, the AWTException ends
			// the action.
			awtColor = new Robot().getPixelColor(x, y);
		} catch (AWTException e) {
			Logger.getInstance().warning("State System", "Cannot Get Screen Pixel Color from screen, error: "+e.getMessage());
			return;
		}        
		// Starts empty, so a null color or an unlisted format id still leads to a write, of an
		// empty string.
		String color_string = "";
		if (awtColor != null) {
			// Convert the color based on the active mode
			switch (color_format) {
				case GET_SCREEN_PIXEL_COLOR_FORMAT_HEX -> {
					color_string = ColorUtils.toHex(awtColor);
				}
				case GET_SCREEN_PIXEL_COLOR_FORMAT_RGB -> {
					// For a pixel with red 255, green 128, blue 0 this gives "255,128,0".
					color_string = awtColor.getRed()+","+awtColor.getGreen()+","+awtColor.getBlue();
				}
				case GET_SCREEN_PIXEL_COLOR_FORMAT_DECIMALS -> {
					// Each channel is divided by 255 as a double; the same pixel gives
					// "1.0,0.5019607843137255,0.0".
					color_string = (awtColor.getRed()/255d)+","+(awtColor.getGreen()/255d)+","+(awtColor.getBlue()/255d);
				}
				case GET_SCREEN_PIXEL_COLOR_FORMAT_INT -> {
					// getRGB packs alpha into the top byte, so an opaque 255,128,0 is 0xFFFF8000,
					// which prints as "-32768".
					color_string = awtColor.getRGB()+"";
				}
			}
		}
		try {
			// Keys containing "$local{" go to the context's local values; all other keys go to the
			// shared VariableRegistry.
			if (current_active_value_picker.getKey().contains("$local{")) {
				// A fresh context is created when none was passed, so that setLocalValue has an
				// object to call.
				if (context == null) {
					context = new ActionContext2();
				}
				context.setLocalValue(current_active_value_picker.getKey(), color_string);
			} else {
				VariableRegistry.getInstance().setValue(current_active_value_picker.getKey(), color_string);
			}
			// Report the successful Color acquisitions
			Logger.getInstance().info("Utilities", "Found color ("+color_string+") at "+x+", "+y);
		} catch (Exception e) {
			Logger.getInstance().warning("State System", "Failed Get Screen Pixel ColorCould to store in ID : "+current_active_value_picker.getKey());
			Logger.getInstance().warning("State System", "Issue: "+e.getMessage());
		}
	}

	@Override
	public Pane createPane(int param_Ci, int param_int2, int param_int3, int param_int4, int param_int5) {
		// Layout: an outer HBox holds one VBox with two rows, one for the coordinates and one for
		// the format and target value.
		HBox item_hbox = new HBox();
		VBox vbox = new VBox();
		item_hbox.getChildren().add(vbox);
		// Location Where To COlor
		ActionPaneBuilder coordinate_text_item_panel = new ActionPaneBuilder(this, 3, false);
		coordinate_text_item_panel.addLabel(1, Messages.getString("GetScreenPixelColorAction.label_location_prefix"));
		// The text field listeners store raw text without validating it; bad input only shows up
		// when execute parses it.
		coordinate_text_item_panel.addTextField(2, (String) getParam("kX"), (ValueListener2) (event) -> {
			setParam("kX", (String) event);
		});
		coordinate_text_item_panel.addTextField(2, (String) getParam("kY"), (ValueListener2) (event) -> {
			setParam("kY", (String) event);
		});
		coordinate_text_item_panel.addText(3, "(" + Messages.getString("GetScreenPixelColorAction.label_location_postfix") + ")", true);
		vbox.getChildren().add(coordinate_text_item_panel);
		// Color Format
		ActionPaneBuilder color_format_text_item_panel = new ActionPaneBuilder(this, 2, false);
		color_format_text_item_panel.addLabel(1, Messages.getString("GetScreenPixelColorAction.label_using_format"));
		color_format_text_item_panel.addChoiceBox(2, ChoiceOption.findById((int) getParam("kM"), colorFormats), colorFormats, (event) -> {
			setParam("kM", ((ChoiceOption) event).getId());
		});
		// Saved Value - set the text variable
		color_format_text_item_panel.addLabel(2, Messages.getString("GetScreenPixelColorAction.prefex_value"));
		// If kVal is empty or unparseable, the picker field starts blank instead of making pane
		// creation fail.
		ElementFilter default_value_item = null;
		try {
			default_value_item = ElementFilter.parse((String) getParam("kVal"));
		} catch (Exception e) {
		}
		String current_color_item_id = "";
		if (default_value_item != null) {
			current_color_item_id = default_value_item.getName();
		}
		// Clicking the picker opens a ColorDialog themed from kColorIndex. On a selection, the
		// dialog stores the item's JSON in kVal, shows the item's name in the field and calls
		// notifyChanged.
		colorPicker = color_format_text_item_panel.addPickerField(3, current_color_item_id, (ActionSourceListener) (picker_source) -> {
			//Open a dialog to set the color
			String kM_frontColor = ColorUtils.toHex(HueColors.ThemeColors.foreground((int) getInfo("kColorIndex")));
			String kM_backColor = ColorUtils.toHex(HueColors.ThemeColors.background((int) getInfo("kColorIndex")));
			ColorDialog grid_picker = new ColorDialog(400, 400, kM_frontColor, kM_backColor, true, (value) -> {
				setParam("kVal", value.getItem().toJson().toString());
				String catalog_json = value.getItem().getName();
				colorPicker.setText(catalog_json);
				notifyChanged(owner);
			});
			// Show
			StringUtils.positionNear(grid_picker, 400, colorPicker);
			grid_picker.initOwner(MainWindow.stage);
			grid_picker.show();
		});
		vbox.getChildren().add(color_format_text_item_panel);
		return item_hbox;
	}
	/**
	 * Assigned by createPane; the dialog callback writes the chosen name into it, so it refers to
	 * the most recently built pane.
	 */
	private ActionSource colorPicker = null;
	/**
	 * Compares the stored key with the item's key, ignoring case. A blank kVal returns false,
	 * while a parse failure returns true.
	 */
	public boolean matchesStoredColor(ElementFilter item) {
		try {
			String savedHash = (String) getParam("kVal");
			if (savedHash == null || savedHash.isBlank()) {
				// Can't match
				return false;
			}
			ElementFilter savedItem = ElementFilter.parse(savedHash);
			if (savedItem.getKey().equalsIgnoreCase(item.getKey())) {
				// Yes
				return true;
			}
			// No
			return false;
		} catch (Exception e) {
			// If the stored value can't be read, anything matches
			return true;
		}
	}
	/**
	 * Returns null rather than throwing when kVal cannot be parsed.
	 */
	public ElementFilter getStoredColor() {
		try {
			return ElementFilter.parse((String) getParam("kVal"));
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Writes the same JSON form as the picker dialog, so execute and getStoredColor can read it
	 * back through ElementFilter.parse.
	 */
	public void setStoredColor(ElementFilter item) {
		setParam("kVal", item.toJson().toString());
	}
}
