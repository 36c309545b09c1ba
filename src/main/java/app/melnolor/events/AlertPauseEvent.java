/*
 * Defines an event that fires when a local state change for the alerts-pause state id carries the
 * value the user picked. Option "kO" starts at 1 in the constructor and is then changed only
 * through the choice box from buildEditor. getDescription and matchesTrigger both read it. Each
 * cast of "kO" to Integer requires that only integers are stored there.
 */
package app.melnolor.events;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext;
import app.core.launcher.ChoiceOption;
import app.core.launcher.Page;
import app.core.ui.ActionPaneBuilder;
import app.core.connection.MobileConnection;
import app.core.actions.triggers.ActionTrigger;
import app.core.localstates.LocalStateChangeTrigger;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class AlertPauseEvent extends ActionBase
{
	/**
	 * Written into "kActionType" on construction; because it is not final, a later reassignment
	 * reaches only objects created after it.
	 */
	public static String actionType = "STREAM_ELEMENTS_ON_PAUSE_PLAY_EVENT";

	/**
	 * Populated once in the static block; the set contents can still be changed because only the
	 * reference is final.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public AlertPauseEvent()
	{
		this.setProperty("kActionType", actionType);
		this.setProperty("kName", "MelnoLor - Alert Paused Event");
		this.setProperty("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_on_alert_pause_changed"));
		this.setProperty("kCI", 18);
		this.setProperty("kColorIndex", 0);

		this.setProperty("kIsEvent", true);
		this.setProperty("kIsEdit", false);
		this.setProperty("kIsOnHoldReady", false);
		this.initOption("kO", 1);
	}

	/**
	 * Id 1 gives the paused choice; 2, and any unexpected number such as 0, gives the unpaused
	 * choice.
	 */
	private static ChoiceOption getChoice(int value) {
		switch (value)
		{
			case 1:
				return new ChoiceOption(1, Messages.get("General.paused"));
			case 2:
			default:
				return new ChoiceOption(2, Messages.get("General.unpaused"));
		}
	}

	/**
	 * The prefix is fixed English text, while the trailing label comes from the message bundle.
	 */
	@Override
	public final String getDescription(int language) {
		int choice = (Integer) this.getOption("kO");
		ChoiceOption choiceOption = AlertPauseEvent.getChoice(choice);
		StringBuilder sb = new StringBuilder();
		String prefix = "When SE.Live Pause Alerts state changes to ";
		sb.append(prefix);
		String label = choiceOption.getLabel();
		sb.append(label);
		String description = sb.toString();
		return description;
	}

	@Override
	public final void initialize(ActionContext pageManager) {
	}

	// Returns 1 when the state change matches the configured option, otherwise 2.
	@Override
	public final int matchesTrigger(ActionTrigger actionTrigger, Page localState, int elementType, int triggerType, ActionContext pageManager, MobileConnection connection) {
		String value;
		// Default result: a non-state trigger or a null value skips the block and returns 2.
		int newAction = 2;
		if (actionTrigger instanceof LocalStateChangeTrigger && (value = ((LocalStateChangeTrigger)actionTrigger).getValue()) != null) {
			int actioncompareA = (Integer) this.getOption("kO");
			String objHash = ((LocalStateChangeTrigger)actionTrigger).getStateId();
			int triggeredState;
			// Case-insensitive, so "ON" and "on" both map to 1; every other value maps to 2.
			if (value.equalsIgnoreCase("On")) {
				triggeredState = 1;
			} else {
				triggeredState = newAction;
			}
			// Requires the mapped state to equal "kO" and the id to be the pause id; value "Off"
			// with "kO" = 2 on this id gives 1, and on any other id gives 2.
			if (triggeredState == actioncompareA && objHash.equalsIgnoreCase("com.melnolor.obslive.alerts-pause")) {
				newAction = 1;
			}
		}
		return newAction;
	}

	/**
	 * Places a label at position 1 and a choice box at position 3 whose ids 1 and 2 match those of
	 * getChoice.
	 */
	@Override
	public final Pane buildEditor(int pageID, int objid, int width, int height, int languageID) {
		ChoiceOption firstChoice = new ChoiceOption(1, Messages.get("General.paused"));
		ChoiceOption secondChoice = new ChoiceOption(2, Messages.get("General.unpaused"));
		ArrayList<ChoiceOption> choices = new ArrayList<ChoiceOption>();
		choices.add(firstChoice);
		choices.add(secondChoice);
		ActionPaneBuilder localObjectBuilder = new ActionPaneBuilder(this);
		int labelPosition = 1;
		String prefix = Messages.get("MelnoLorOnAlertPauseEvent.prefix");
		localObjectBuilder.addLabel(labelPosition, prefix);
		int choicePosition = 3;
		String optionKey = "kO";
		int selectedChoiceID = (Integer)this.getOption(optionKey);
		ChoiceOption selectedChoice = AlertPauseEvent.getChoice(selectedChoiceID);
		// Stores the chosen id in "kO" immediately, so no separate save step is needed for
		// matching to change.
		localObjectBuilder.addChoiceBox(choicePosition, selectedChoice, choices, choice -> {
			int vectorId = ((ChoiceOption) choice).getId();
			this.setOption("kO", vectorId);
		});
		return localObjectBuilder;
	}
}
