/*
 * Defines a mouse-drag action that stores a start point, an end point, a speed, a method and a
 * button, then performs the drag when run. The constructor seeds default values. execute checks
 * those values, resolves variables in them, parses them and schedules the drag. createPane builds
 * three editor rows whose callbacks write back into the same keys that execute reads. The keys kX,
 * kY, kXE, kYE and kS hold strings, while kM and kB hold integers, and the casts in execute and
 * createPane rely on that split.
 */
package app.action.input;

import app.core.logging.Logger;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.frames.Messages;
import app.desktop.MouseControl;
import app.desktop.VariableResolver;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class DragMouseAction extends ActionBase {
	
	public static String actionType = "DRAG_MOUSE_ACTION";
	
	public DragMouseAction() {
		put("kActionType", actionType);
		put("kName", "Drag Mouse");
		put("kMN", Messages.getString("TouchObjectFrame.MenuItem_drag_mouse"));
		put("kCI", 3002);
		put("kColorIndex", 4);
		put("kIsEvent", false);
		put("kIsEdit", false);
		put("kIsOnHoldReady", false);
		put("link_ref", "drag_mouse");
		
		// The coordinate and speed defaults are strings because execute and the text fields cast
		// them to String. kM and kB are integers because they are cast to int, so storing the
		// other type under any of these keys makes those casts throw ClassCastException.
		defaultNoCheck("kX", "0");
		defaultNoCheck("kY", "0");
		defaultNoCheck("kXE", "0");
		defaultNoCheck("kYE", "0");
		defaultNoCheck("kS", "1000");
		defaultNoCheck("kM", 0);
		defaultNoCheck("kB", 0); // 0 = left, 1 = middle, 2 = right
	}
	
	@Override
	public final void resetState() {
		super.resetState();
		
	}
	
	@Override
	public final void execute(ActionContext2 context) {
		// get end x
		String xStr = null;
		// A missing or empty coordinate aborts the action with a logged error. An empty speed only
		// falls back to "1000" further down.
		if ((xStr = (String) getValue("kXE")) == null
				|| xStr.isEmpty()) {
			
			Logger.getInstance().error("Actions", "Cannot drag mouse to a none existing end location (x). ");
			
			return;
		}
		
		// get end y
		String yStr = null;
		if ((yStr = (String) getValue("kYE")) == null
				|| yStr.isEmpty()) {
			
			Logger.getInstance().error("Actions", "Cannot drag mouse to a none existing end location (y). ");
			
			return;
		}
		
		// get start x
		String xStrStart = null;
		if ((xStrStart = (String) getValue("kX")) == null
				|| xStrStart.isEmpty()) {
			
			Logger.getInstance().error("Actions", "Cannot drag mouse to a none existing location (x). ");
			
			return;
		}
		
		// get start y
		String yStrStart = null;
		if ((yStrStart = (String) getValue("kY")) == null
				|| yStrStart.isEmpty()) {
			
			Logger.getInstance().error("Actions", "Cannot drag mouse to a none existing location (y). ");
			
			return;
		}
		
		// get speed
		String speedStr = null;
		if ((speedStr = (String) getValue("kS")) == null
				|| speedStr.isEmpty()) {
			
			Logger.getInstance().error("Actions", "Drag speed is empty, default of 1000ms is used. ");
			
			speedStr = "1000";
		}
		
		// parse values
		xStrStart = VariableResolver.resolve(xStrStart, context);
		yStrStart = VariableResolver.resolve(yStrStart, context);
		
		xStr = VariableResolver.resolve(xStr, context);
		yStr = VariableResolver.resolve(yStr, context);
		
		speedStr = VariableResolver.resolve(speedStr, context);
		
		final int xEnd;
		final int yEnd;
		final int xStart;
		final int yStart;
		final int speed;
		
		// Any value that does not parse as an int, such as "12.5" or "abc", ends the action in
		// this single catch and no drag happens. The locals are final so that the lambdas below
		// can capture them.
		try {
			xStart = Integer.parseInt(xStrStart);
			yStart = Integer.parseInt(yStrStart);
			
			xEnd = Integer.parseInt(xStr);
			yEnd = Integer.parseInt(yStr);
			
			speed = Integer.parseInt(speedStr);
		} catch (Exception ex) {
			Logger.getInstance().error("Actions", "Cannot drag mouse from and to a non-number existing location (x,y). ");
			
			return;
		}
		
		// get method
		final int method = (int) getValue("kM");
		final int button = (int) getValue("kB");
		
		
		// Every method value other than 0 takes the relative branch. The start fields must still
		// parse, but only the end fields, speed and button are passed to dragMouseBy.
		if (method == 0) { // absolute
			// Platform.runLater queues the mouse work on the JavaFX application thread, so execute
			// returns before the drag starts.
			Platform.runLater(()-> {
				// The pointer is placed at the start point first so the drag begins there rather
				// than wherever the mouse currently sits; method 2 moves it at once, before the drag.
				MouseControl.moveMouse(xStart, yStart, 2);
				MouseControl.dragMouseWithButton(xStart, yStart, xEnd, yEnd, speed, 2, button);
				
			});
		} else { // relative
			Platform.runLater(()-> {
				MouseControl.dragMouseBy(xEnd, yEnd, speed, 2, button);
				
			});
		}
	}
	
	// Allowed keys to use this action
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	// method options
	private static ArrayList<ChoiceOption> methodOptions = new ArrayList<>();
	static {
		// The values 0 and 1 are the integers stored in kM, matching the method == 0 test in
		// execute.
		methodOptions.add(new ChoiceOption(0, Messages.getString("General.method_absolute")));
		methodOptions.add(new ChoiceOption(1, Messages.getString("General.method_relative")));
	}
	
	// alignments options
	private static ArrayList<ChoiceOption> alignmentOptions = new ArrayList<>();
	static {
		// These options feed the button choice box. Their values 0, 1 and 2 are stored in kB and
		// passed unchanged as the button argument, which the constructor comment reads as left,
		// middle and right.
		alignmentOptions.add(new ChoiceOption(0, Messages.getString("TextAlignment.left")));
		alignmentOptions.add(new ChoiceOption(1, Messages.getString("TextAlignment.middle")));
		alignmentOptions.add(new ChoiceOption(2, Messages.getString("TextAlignment.right")));
	}
	
	// create pane
	@Override
	public final Pane createPane(int themeColor, int accentColor, int lightKeysColor, int darkKeysColor, int secondaryBackColor) {
		// root
		HBox pane = new HBox();
		VBox layout = new VBox();
		{ // add to pane
			pane.getChildren().add(layout);
		}
		
		// locations
		{ // first row
			ActionPaneBuilder actionPaneBuilder = new ActionPaneBuilder(this, 1, true);
			// add label
			actionPaneBuilder.addLabel(1, Messages.getString("DragMouseAction.label_location_prefix"));
			
			// add text field
			actionPaneBuilder.addTextField(2, (String) getValue("kX"), (value)-> update("kX", (String) value));
			
			// add text field
			actionPaneBuilder.addTextField(2, (String) getValue("kY"), (value)-> update("kY", (String) value));
			
			// add label
			actionPaneBuilder.addLabel(2, "->");
			
			// add text field
			actionPaneBuilder.addTextField(2, (String) getValue("kXE"), (value)-> update("kXE", (String) value));
			
			// add text field
			actionPaneBuilder.addTextField(2, (String) getValue("kYE"), (value)-> update("kYE", (String) value));
			
			// Each row is its own builder added to the vertical layout, so rows appear in the
			// order they are added here.
			layout.getChildren().add(actionPaneBuilder);
		}
		
		{ // button and method row
			ActionPaneBuilder actionPaneBuilder = new ActionPaneBuilder(this, 3, true);
			// The choice box after this label preselects the option whose value equals the stored
			// kB, and it writes the chosen option's integer back to kB.
			actionPaneBuilder.addLabel(2, Messages.getString("MouseDragAction.label_using_button"));

			
			// add select button
			actionPaneBuilder.addChoiceBox(2, ChoiceOption.find((int) getValue("kB"), alignmentOptions), alignmentOptions,
					(value)-> update("kB", ((ChoiceOption)value).getValue()));
			
			// add the label
			actionPaneBuilder.addLabel(2, Messages.getString("General.button") + ",");
			
			// add the label
			actionPaneBuilder.addLabel(2, Messages.getString("MouseClickAction.label_using_method"));

			
			// add select button
			actionPaneBuilder.addChoiceBox(2, ChoiceOption.find((int) getValue("kM"), methodOptions), methodOptions,
					(value)-> update("kM", ((ChoiceOption)value).getValue()));
			
			layout.getChildren().add(actionPaneBuilder);
		}
		
		{ // last row
			ActionPaneBuilder actionPaneBuilder = new ActionPaneBuilder(this, 2, true);
			
			// add label
			actionPaneBuilder.addLabel(2, Messages.getString("DragMouseAction.label_with_speed"));
			
			// add text field
			actionPaneBuilder.addTextField(3, (String) getValue("kS"), (value)-> update("kS", (String) value));
			
			// The speed field writes the raw text to kS, and execute validates it only when the
			// action runs.
			layout.getChildren().add(actionPaneBuilder);
		}
		
		// Callers receive the outer HBox, whose only child is the VBox holding the three rows.
		return pane;
	}
	
}
