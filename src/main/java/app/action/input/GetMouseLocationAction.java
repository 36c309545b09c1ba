package app.action.input;

import app.core.logging.Logger;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.connection.ConnectionManager;
import app.core.editor.ActionSource;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.localstates.VariableRegistry;
import app.core.theme.ColorScheme;
import app.main.MainWindow;
import app.frames.Messages;
import app.services.values.ValueStore;
import app.gui.values.model.ElementFilter;
import app.gui.values.dialogs.ColorDialog;
import app.upgrade.ActionNotifier;
import app.desktop.ColorUtils;
import app.desktop.MouseControl;
import app.desktop.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

/**
 * An action used to retrieve the position of the mouse.
 * 
 * This action is able to write into a variable or a value.
 */
public class GetMouseLocationAction extends ActionBase {

	/**
	 * Action that reads the pointer position and writes x and y into the variables or values named
	 * by kX and kY.
	 */
	public static String actionType = "GET_LOCATION_MOUSE_ACTION";

	public GetMouseLocationAction() {
		put("kActionType", actionType);
		put("kName", "Get Mouse Location");
		put("kMN", Messages.getString("TouchObjectFrame.MenuItem_get_mouse_location"));
		put("kCI", 3002);
		put("kColorIndex", 4);
		put("kIsEvent", false);
		put("kIsEdit", false);
		put("kIsOnHoldReady", false);
		put("link_ref", "get_mouse_location");

		defaultNoCheck("kX", "");
		defaultNoCheck("kY", "");
		// 0 reads via getMouseX/Y, 1 via getPointerX/Y; anything else is reset to 0 in execute.
		defaultNoCheck("kM", 0); // coordinate system
	}

	@Override
	public final void execute(ActionContext2 context) {
		// check upgrade
		if (!ConnectionManager.getInstance().hasEverConnected()) {

			Logger.getInstance().error("Actions", "Could not run the Get Mouse Location action, "
					+ "Pro Upgrade is required for actions using Values. "
					+ "If Pro upgrade active, press refresh on your mobile device.");

			ActionNotifier.notifyProRequired(new String[]{ (String) get("kMN") });

			return;
		}

		// parse references
		final ElementFilter xReference;
		// Both references are parsed before the position is read, so a bad destination means
		// nothing is read or written.
		try {
			xReference = ElementFilter.parse((String) getValue("kX"));
		} catch (Exception e) {

			Logger.getInstance().error("Actions", "Cannot retrieve Mouse Location, destination Value X cannot be referenced (01)");

			return;
		}
		final ElementFilter yReference;
		try {
			yReference = ElementFilter.parse((String) getValue("kY"));
		} catch (Exception e) {

			Logger.getInstance().error("Actions", "Cannot retrieve Mouse Location, destination Value Y cannot be referenced (01)");

			return;
		}

		// get mouse location

		int x = 0;
		int y = 0;

		int method;
		if ((method = (int) getValue("kM")) < 0
				|| method > 1) {

			Logger.getInstance().warn("Actions", "No proper method found for get mouse location, using default.");

			method = 0;
		}

		// read on the fx thread
		{

			// The read runs on the FX thread and this thread blocks on get until it finishes, so
			// execute must not be called on the FX thread or it will wait forever.
			final FutureTask<Integer> futureTask;
			if (method == 1) {
				futureTask = new FutureTask<>(()-> {
					int xPosition = (int) MouseControl.getPointerX();

					return xPosition;
				});
			} else {
				futureTask = new FutureTask<>(()-> {
					int xPosition = (int) MouseControl.getMouseX();

					return xPosition;
				});
			}

			Platform.runLater(futureTask);

			try {
				x = futureTask.get();
			} catch (InterruptedException e) {

				Logger.getInstance().error("Actions", "Cannot retrieve Mouse Location, failed to get mouse location (1). ");

				return;
			} catch (ExecutionException e) {

				Logger.getInstance().error("Actions", "Cannot retrieve Mouse Location, failed to get mouse location (2). ");

				return;
			}
		} // end of dispatch

		{ // read on the fx thread

			// The y value is read in a second, separate FX pass, so a pointer that moves in
			// between can give x and y from different moments.
			final FutureTask<Integer> futureTask;
			if (method == 1) {
				futureTask = new FutureTask<>(()-> {
					int yPosition = (int) MouseControl.getPointerY();

					return yPosition;
				});
			} else {
				futureTask = new FutureTask<>(()-> {
					int yPosition = (int) MouseControl.getMouseY();

					return yPosition;
				});
			}

			Platform.runLater(futureTask);

			try {
				y = futureTask.get();
			} catch (InterruptedException e) {

				Logger.getInstance().error("Actions", "Cannot retrieve Mouse Location, failed to get mouse location (1). ");

				return;
			} catch (ExecutionException e) {

				Logger.getInstance().error("Actions", "Cannot retrieve Mouse Location, failed to get mouse location (2). ");

				return;
			}
		} // end of dispatch

		// store values

		{
			// Keys containing "$local{" go to the per-run context, all others to the global
			// registry.
			final String referenceValue = xReference.getKey();
			// thread local or global
			if (!(referenceValue.contains("$local{"))) {
				VariableRegistry.getInstance().setValue(referenceValue, x + "");
			} else {
				// With no context a fresh one is made, but it is a local copy the caller never
				// sees, so the value is lost after this method.
				if (context == null) {
					// create context
					context = new ActionContext2();
				}

				// write into context
				context.setValue(referenceValue, x + "");
			}
		}

		{
			// Same routing rule as for x; both writes can target different stores.
			final String referenceValue = yReference.getKey();
			// thread local or global
			if (!(referenceValue.contains("$local{"))) {
				VariableRegistry.getInstance().setValue(referenceValue, y + "");
			} else {
				if (context == null) {
					// create context
					context = new ActionContext2();
				}

				// write into context
				context.setValue(referenceValue, y + "");
			}
		}

		Logger.getInstance().info("Actions", "Retrieved Mouse location: " + x + "," + y);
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
	
	// create pane
	@Override
	public final Pane createPane(int themeColor, int accentColor, int lightKeysColor, int darkKeysColor, int secondaryBackColor) {
		// values
		ElementFilter xReference = null;
		try {
			xReference = ElementFilter.parse((String) getValue("kX"));
		} catch (Exception e) {}
		ElementFilter yReference = null;
		try {
			yReference = ElementFilter.parse((String) getValue("kY"));
		} catch (Exception e) {}

		// add label
			ActionPaneBuilder actionPaneBuilder = new ActionPaneBuilder(this);
			actionPaneBuilder.addLabel(1, Messages.getString("GetMouseLocationAction.label_location_prefix") + " x:");
			
			// add value picker
			final String xValueStr = (xReference == null)? "" : xReference.getDisplayName();
			xPicker = actionPaneBuilder.addValuePicker(2, xValueStr, (arg0)-> {
				// open dialog
				String lightColor = ColorUtils.toHex(
						ColorScheme.ThemeColors.getLightColor((int)get("kColorIndex")));
				String darkColor = ColorUtils.toHex(
						ColorScheme.ThemeColors.getDarkColor((int)get("kColorIndex")));
				
				ColorDialog dialog;
				// Choosing an element stores its JSON in kX, shows its display name and notifies
				// listeners so the editor reflects the change.
				StringUtils.positionDialog(dialog = new ColorDialog(400, 400,
						lightColor,
						darkColor,
						true,
						(arg1)-> {
							
							// write back
							
							// update base
							update("kX", arg1.getElement()
									.toJson().toString());
							
							// update value
							String value = arg1.getElement().getDisplayName();
							
							xPicker.setText(value);
							
							notifyChanged(changeListener);
							
						}
					), 400, xPicker);
				
				dialog.initOwner(MainWindow.MainWindow);
				dialog.show();
			});
			
			// add label
			actionPaneBuilder.addLabel(2, " y:");
			
			// add value picker
			final String yValueStr = (yReference == null)? "" : yReference.getDisplayName();
			yPicker = actionPaneBuilder.addValuePicker(2, yValueStr, (arg0)-> {
				// open dialog
				String lightColor = ColorUtils.toHex(
						ColorScheme.ThemeColors.getLightColor((int)get("kColorIndex")));
				String darkColor = ColorUtils.toHex(
						ColorScheme.ThemeColors.getDarkColor((int)get("kColorIndex")));
				
				ColorDialog dialog;
				// Same as the x picker, writing to kY.
				StringUtils.positionDialog(dialog = new ColorDialog(400, 400,
						lightColor,
						darkColor,
						true,
						(arg1)-> {
							
							// write back
							
							// update base
							update("kY", arg1.getElement()
									.toJson().toString());
							
							// update value
							String value = arg1.getElement().getDisplayName();
							
							yPicker.setText(value);
							
							notifyChanged(changeListener);
							
						}
					), 400, yPicker);
				
				dialog.initOwner(MainWindow.MainWindow);
				dialog.show();
			});
			
			{ // add label
				actionPaneBuilder.addLabel(2, Messages.getString("Coordinates.prefix_label"));
				
				// add select button
				actionPaneBuilder.addChoiceBox(3, ChoiceOption.find((int) getValue("kM"), methodOptions), methodOptions,
						(value)-> update("kM", ((ChoiceOption)value).getValue()));
			}
			
		return actionPaneBuilder;
	}
	
	private ActionSource xPicker = null;
	private ActionSource yPicker = null;

	// method options
	private static ArrayList<ChoiceOption> methodOptions = new ArrayList<>();
	static {
		methodOptions.add(new ChoiceOption(0, Messages.getString("Coordinates.system_default")));
		methodOptions.add(new ChoiceOption(1, Messages.getString("Coordinates.system_alternative_one")));
	}

	/**
	 * Retrieves the x value reference.
	 *
	 * @return the reference
	 */
	public final ElementFilter getXReference() {
		try {
			return ElementFilter.parse((String) getValue("kX"));
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Retrieves the y value reference.
	 *
	 * @return the reference
	 */
	public final ElementFilter getYReference() {
		try {
			return ElementFilter.parse((String) getValue("kY"));
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Sets the x reference.
	 *
	 * @param element the element
	 */
	public final void setXReference(ElementFilter element) {
		update("kX", element.toJson().toString());
	}

	/**
	 * Sets the y reference.
	 *
	 * @param element the element
	 */
	public final void setYReference(ElementFilter element) {
		update("kY", element.toJson().toString());
	}

	/**
	 * Ensures the remote references both are up-to-date.
	 */
	public final void syncReferences() {
		{ // update x
			final ElementFilter reference;

			// case X
			if ((reference = getXReference()) != null) {
				// update value

				final ElementFilter value = ValueStore.getInstance().findByKey(reference.getKey());
				if (value != null) {
					// copy current data
					reference.setDisplayName(value.getDisplayName());
					reference.setKind(value.getKind());
					reference.setSource(value.getSource());
					setXReference(reference);
				}
			}
		} // end of x

		{ // update y
			final ElementFilter reference;

			// case Y
			if ((reference = getYReference()) != null) {
				// update value

				final ElementFilter value = ValueStore.getInstance().findByKey(reference.getKey());
				if (value != null) {
					// copy current data
					reference.setDisplayName(value.getDisplayName());
					reference.setKind(value.getKind());
					reference.setSource(value.getSource());
					setYReference(reference);
				}
			}
		} // end of y
	}

	/**
	 * Checks whether the given local element
	 * has a match with the X reference.
	 *
	 * @param localElement the element
	 *
	 * @return whether valid
	 */
	public final boolean isXMatching(ElementFilter localElement) {
		try {
			String valueStr = (String) getValue("kX");
			if (valueStr == null || valueStr.isBlank()) {
				return false;
			}
			final ElementFilter value = ElementFilter.parse(valueStr);

			if (!value.getKey().equalsIgnoreCase(localElement.getKey())) {
				return false;
			}
		} catch (Exception e) {
			// Parse errors return true, so an unreadable reference is treated as a match.
			return true;
		}

		return true;
	}

	/**
	 * Checks whether the given local element
	 * has a match with the Y reference.
	 *
	 * @param localElement the element
	 *
	 * @return whether valid
	 */
	public final boolean isYMatching(ElementFilter localElement) {
		try {
			String valueStr = (String) getValue("kY");
			if (valueStr == null || valueStr.isBlank()) {
				return false;
			}
			final ElementFilter value = ElementFilter.parse(valueStr);

			if (!value.getKey().equalsIgnoreCase(localElement.getKey())) {
				return false;
			}
		} catch (Exception e) {
			return true;
		}

		return true;
	}
	
}
