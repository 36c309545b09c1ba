/*
 * Defines an event that fires when a local state change for the media-request-mute state id
 * carries the chosen value. The constructor sets the display properties and puts 1 in option "kO".
 * buildEditor offers muted (1) and unmuted (2) and writes the pick back to "kO". getDescription
 * and matchesTrigger read that same option, so it has to stay an Integer for their casts to
 * succeed.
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

public class MediaRequestMuteEvent extends ActionBase
{
	/**
	 * Put into "kActionType" by the constructor; as a non-final static, changing it later alters
	 * only newer instances.
	 */
	public static String actionType = "STREAM_ELEMENTS_ON_MEDIA_REQUEST_MUTE_EVENT";

	/**
	 * Built once by the static block; final guards the reference only, not the contents.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public MediaRequestMuteEvent()
	{
		this.setProperty("kActionType", actionType);
		this.setProperty("kName", "MelnoLor - Media Request Mute Event");
		this.setProperty("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_on_media_request_mute_event"));
		this.setProperty("kCI", 18);
		this.setProperty("kColorIndex", 0);

		this.setProperty("kIsEvent", true);
		this.setProperty("kIsEdit", false);
		this.setProperty("kIsOnHoldReady", false);
		this.initOption("kO", 1);
	}

	/**
	 * Returns the muted option only for 1; 2 and every other value, for example 5, give the
	 * unmuted option.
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
	 * Fixed English prefix plus the localized choice label, e.g. "kO" = 2 yields the prefix
	 * followed by the unmuted label.
	 */
	@Override
	public final String getDescription(int language) {
		int choice = (Integer) this.getOption("kO");
		ChoiceOption choiceOption = MediaRequestMuteEvent.getChoice(choice);
		StringBuilder sb = new StringBuilder();
		String prefix = "When SE.Live Media Requests are ";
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
		// Any trigger that is not a local state change, or that has a null value, leaves this at 2
		// and so does not match.
		int newAction = 2;
		if (actionTrigger instanceof LocalStateChangeTrigger && (value = ((LocalStateChangeTrigger)actionTrigger).getValue()) != null) {
			int actioncompareA = (Integer) this.getOption("kO");
			String objHash = ((LocalStateChangeTrigger)actionTrigger).getStateId();
			int triggeredState;
			// Only "On", ignoring case, is state 1; "Off" and all other values are state 2.
			if (value.equalsIgnoreCase("On")) {
				triggeredState = 1;
			} else {
				triggeredState = newAction;
			}
			// Match needs equal states and the media-request-mute id; "on" with "kO" = 1 here
			// returns 1, the same with "kO" = 2 returns 2.
			if (triggeredState == actioncompareA && objHash.equalsIgnoreCase("com.melnolor.obslive.media-request-mute")) {
				newAction = 1;
			}
		}
		return newAction;
	}

	/**
	 * A label goes at position 1 and a choice box at position 3; ids 1 and 2 agree with getChoice.
	 */
	@Override
	public final Pane buildEditor(int pageID, int objid, int width, int height, int languageID) {
		ChoiceOption firstChoice = new ChoiceOption(1, Messages.get("General_muted"));
		ChoiceOption secondChoice = new ChoiceOption(2, Messages.get("General_unmuted"));
		ArrayList<ChoiceOption> choices = new ArrayList<ChoiceOption>();
		choices.add(firstChoice);
		choices.add(secondChoice);
		ActionPaneBuilder localObjectBuilder = new ActionPaneBuilder(this);
		int labelPosition = 1;
		String prefix = Messages.get("MelnoLorOnMediaRequestMuteEvent.prefix");
		localObjectBuilder.addLabel(labelPosition, prefix);
		int choicePosition = 3;
		String optionKey = "kO";
		int selectedChoiceID = (Integer)this.getOption(optionKey);
		ChoiceOption selectedChoice = MediaRequestMuteEvent.getChoice(selectedChoiceID);
		// Saves the chosen id into "kO", so the next description and trigger check use it
		// directly.
		localObjectBuilder.addChoiceBox(choicePosition, selectedChoice, choices, choice -> {
			int vectorId = ((ChoiceOption) choice).getId();
			this.setOption("kO", vectorId);
		});
		return localObjectBuilder;
	}
}
