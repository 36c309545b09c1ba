/*
 * Defines an event that fires when a local state change for the alerts-mute state id carries the
 * value the user picked. The constructor sets the display properties and defaults option "kO" to
 * 1. buildEditor lets the user switch "kO" between 1 and 2, getDescription turns it into a
 * sentence, and matchesTrigger compares each incoming trigger against it. All three cast "kO" to
 * Integer, so it must always hold one.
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

public class AlertMuteEvent extends ActionBase
{
	/**
	 * Copied into "kActionType" by the constructor; the field is not final, so reassigning it
	 * affects only instances built afterwards.
	 */
	public static String actionType = "STREAM_ELEMENTS_ON_MUTE_EVENT";

	/**
	 * Filled once by the static block with four integer codes; final fixes only the reference, so
	 * the set itself stays modifiable.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public AlertMuteEvent()
	{
		this.setProperty("kActionType", actionType);
		this.setProperty("kName", "MelnoLor - Alert Mute Event");
		this.setProperty("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_on_alert_onoff_changed"));
		this.setProperty("kCI", 18);
		this.setProperty("kColorIndex", 0);

		this.setProperty("kIsEvent", true);
		this.setProperty("kIsEdit", false);
		this.setProperty("kIsOnHoldReady", false);
		this.initOption("kO", 1);
	}

	/**
	 * Only 1 yields the muted choice; 2 and any other stored number, such as 0 or 7, fall through
	 * to the unmuted choice.
	 */
	private static ChoiceOption getChoice(int value) {
		switch (value)
		{
			case 1:
				return new ChoiceOption(1, Messages.get("General_muted"));
			case 2:
			default:
				return new ChoiceOption(2, Messages.get("General_unmuted"));
		}
	}

	/**
	 * Joins a fixed English prefix with the localized label, so only the last word follows the
	 * language files.
	 */
	@Override
	public final String getDescription(int language) {
		int choice = (Integer) this.getOption("kO");
		ChoiceOption choiceOption = AlertMuteEvent.getChoice(choice);
		StringBuilder sb = new StringBuilder();
		String prefix = "When SE.Live OnOff Alerts state changes to ";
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
		// Stays 2 when the trigger is not a local state change or its value is null, so such
		// triggers never match.
		int newAction = 2;
		if (actionTrigger instanceof LocalStateChangeTrigger localStateChangeTrigger && (value = localStateChangeTrigger.getValue()) != null) {
			int actioncompareA = (Integer) this.getOption("kO");
			String objHash = localStateChangeTrigger.getStateId();
			int triggeredState;
			// "On" in any letter case maps to 1; "Off" or any other text maps to 2.
			if (value.equalsIgnoreCase("On")) {
				triggeredState = 1;
			} else {
				triggeredState = newAction;
			}
			// Both must agree: value "on" for this id with "kO" = 1 returns 1, while the same
			// value for another id, or with "kO" = 2, returns 2.
			if (triggeredState == actioncompareA && objHash.equalsIgnoreCase("com.melnolor.obslive.alerts-mute")) {
				newAction = 1;
			}
		}
		return newAction;
	}

	@Override
	public final Pane buildEditor(int pageID, int objid, int width, int height, int languageID) {
		ChoiceOption firstChoice = new ChoiceOption(1, Messages.get("General_muted"));
		ChoiceOption secondChoice = new ChoiceOption(2, Messages.get("General_unmuted"));
		ArrayList<ChoiceOption> choices = new ArrayList<ChoiceOption>();
		choices.add(firstChoice);
		choices.add(secondChoice);
		ActionPaneBuilder localObjectBuilder = new ActionPaneBuilder(this);
		int labelPosition = 1;
		String prefix = Messages.get("MelnoLorOnAlertOnOffEvent.prefix");
		localObjectBuilder.addLabel(labelPosition, prefix);
		int choicePosition = 3;
		String optionKey = "kO";
		int selectedChoiceID = (Integer)this.getOption(optionKey);
		ChoiceOption selectedChoice = AlertMuteEvent.getChoice(selectedChoiceID);
		// Writes the picked id back into "kO", so later getDescription and matchesTrigger calls
		// see the new choice at once.
		localObjectBuilder.addChoiceBox(choicePosition, selectedChoice, choices, choice -> {
			int vectorId = ((ChoiceOption) choice).getId();
			this.setOption("kO", vectorId);
		});
		return localObjectBuilder;
	}
}
