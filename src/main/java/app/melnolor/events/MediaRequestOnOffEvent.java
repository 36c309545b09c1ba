/*
 * Defines an event that fires when a local state change for the media-request state id reports
 * being turned on or off as the user chose. The constructor sets the display properties and
 * defaults "kO" to 1 (on). buildEditor lets the user change "kO", and getDescription and
 * matchesTrigger read it back. Each read casts to Integer, so "kO" may only hold integers.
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

public class MediaRequestOnOffEvent extends ActionBase
{
	/**
	 * Copied into "kActionType" at construction; not final, so reassigning it affects only later
	 * instances.
	 */
	public static String actionType = "STREAM_ELEMENTS_ON_MEDIA_REQUEST_ONOFF_EVENT";

	/**
	 * Filled once by the static block; only the reference is final, the set can still change.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public MediaRequestOnOffEvent()
	{
		this.setProperty("kActionType", actionType);
		this.setProperty("kName", "MelnoLor - Media Request On / Off Event");
		this.setProperty("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_on_media_request_turned_onoff"));
		this.setProperty("kCI", 18);
		this.setProperty("kColorIndex", 0);

		this.setProperty("kIsEvent", true);
		this.setProperty("kIsEdit", false);
		this.setProperty("kIsOnHoldReady", false);
		this.initOption("kO", 1);
	}

	/**
	 * 1 gives the on option; 2 or any other value, such as 0, gives the off option.
	 */
	private static ChoiceOption getChoice(int value) {
		switch (value)
		{
			case 1:
				return new ChoiceOption(1, Messages.get("General_on"));
			case 2:
			default:
				return new ChoiceOption(2, Messages.get("General_off"));
		}
	}

	/**
	 * The prefix text is fixed English; only the appended on or off label is localized.
	 */
	@Override
	public final String getDescription(int language) {
		int choice = (Integer) this.getOption("kO");
		ChoiceOption choiceOption = MediaRequestOnOffEvent.getChoice(choice);
		StringBuilder sb = new StringBuilder();
		String prefix = "When SE.Live Media Requests are turned ";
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
		// Left at 2 for triggers of another type or with a null value, so those never match.
		int newAction = 2;
		if (actionTrigger instanceof LocalStateChangeTrigger && (value = ((LocalStateChangeTrigger)actionTrigger).getValue()) != null) {
			int actioncompareA = (Integer) this.getOption("kO");
			String objHash = ((LocalStateChangeTrigger)actionTrigger).getStateId();
			int triggeredState;
			// "On" in any case maps to 1; "Off" and any other value map to 2.
			if (value.equalsIgnoreCase("On")) {
				triggeredState = 1;
			} else {
				triggeredState = newAction;
			}
			// Both checks are needed: "Off" with "kO" = 2 on the media-request id returns 1, but
			// on a different id, such as the media-request-mute one, it returns 2.
			if (triggeredState == actioncompareA && objHash.equalsIgnoreCase("com.melnolor.obslive.media-request")) {
				newAction = 1;
			}
		}
		return newAction;
	}

	/**
	 * Puts a label at position 1 and an on/off choice box at position 3, with ids 1 and 2 lining
	 * up with getChoice.
	 */
	@Override
	public final Pane buildEditor(int pageID, int objid, int width, int height, int languageID) {
		ChoiceOption firstChoice = new ChoiceOption(1, Messages.get("General_on"));
		ChoiceOption secondChoice = new ChoiceOption(2, Messages.get("General_off"));
		ArrayList<ChoiceOption> choices = new ArrayList<ChoiceOption>();
		choices.add(firstChoice);
		choices.add(secondChoice);
		ActionPaneBuilder localObjectBuilder = new ActionPaneBuilder(this);
		int labelPosition = 1;
		String prefix = Messages.get("MelnoLorOnMediaRequestOnOffEvent.prefix");
		localObjectBuilder.addLabel(labelPosition, prefix);
		int choicePosition = 3;
		String optionKey = "kO";
		int selectedChoiceID = (Integer)this.getOption(optionKey);
		ChoiceOption selectedChoice = MediaRequestOnOffEvent.getChoice(selectedChoiceID);
		// The chosen id goes straight into "kO", so getDescription and matchesTrigger reflect it
		// from the next call on.
		localObjectBuilder.addChoiceBox(choicePosition, selectedChoice, choices, choice -> {
			int vectorId = ((ChoiceOption) choice).getId();
			this.setOption("kO", vectorId);
		});
		return localObjectBuilder;
	}
}
