/*
 * Defines an event that fires when a local state change for the media-request-play-pause state id
 * carries the paused or unpaused value the user chose. The constructor fills the display
 * properties and defaults option "kO" to 1 (paused). buildEditor changes "kO" through a two-entry
 * choice box, and getDescription and matchesTrigger read it. Those reads cast to Integer, so only
 * integers may be stored under "kO".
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

public class MediaRequestPauseEvent extends ActionBase
{
	/**
	 * Set into "kActionType" by the constructor; because it is not final, changing it later
	 * affects only later objects.
	 */
	public static String actionType = "STREAM_ELEMENTS_ON_MEDIA_REQUEST_PAUSE_EVENT";

	/**
	 * Populated once in the static block; final protects the reference, not the contents.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(3);
	}

	public MediaRequestPauseEvent()
	{
		this.setProperty("kActionType", actionType);
		this.setProperty("kName", "MelnoLor - Media Request Pause Event");
		this.setProperty("kMN", Messages.get("TouchObjectFrame.MenuItem_melnolor_on_media_request_paused_event"));
		this.setProperty("kCI", 18);
		this.setProperty("kColorIndex", 0);

		this.setProperty("kIsEvent", true);
		this.setProperty("kIsEdit", false);
		this.setProperty("kIsOnHoldReady", false);
		this.initOption("kO", 1);
	}

	/**
	 * Only 1 gives paused; 2 and any other number, such as 3, fall back to unpaused.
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
	 * Fixed English prefix followed by the localized paused or unpaused label.
	 */
	@Override
	public final String getDescription(int language) {
		int choice = (Integer) this.getOption("kO");
		ChoiceOption choiceOption = MediaRequestPauseEvent.getChoice(choice);
		StringBuilder sb = new StringBuilder();
		String prefix = "When SE.Live Media Requests is ";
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
		// Stays 2, meaning no match, when the trigger is of another type or its value is null.
		int newAction = 2;
		if (actionTrigger instanceof LocalStateChangeTrigger && (value = ((LocalStateChangeTrigger)actionTrigger).getValue()) != null) {
			int actioncompareA = (Integer) this.getOption("kO");
			String objHash = ((LocalStateChangeTrigger)actionTrigger).getStateId();
			int triggeredState;
			// The value "On" in any case means paused here (state 1); everything else means state
			// 2.
			if (value.equalsIgnoreCase("On")) {
				triggeredState = 1;
			} else {
				triggeredState = newAction;
			}
			// The state must equal "kO" and the id must be the play-pause id; "on" with "kO" = 1
			// returns 1, "off" with "kO" = 1 returns 2.
			if (triggeredState == actioncompareA && objHash.equalsIgnoreCase("com.melnolor.obslive.media-request-play-pause")) {
				newAction = 1;
			}
		}
		return newAction;
	}

	/**
	 * Label at position 1, choice box at position 3; the ids 1 and 2 match those used by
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
		String prefix = Messages.get("MelnoLorOnMediaRequestPauseEvent.prefix");
		localObjectBuilder.addLabel(labelPosition, prefix);
		int choicePosition = 3;
		String optionKey = "kO";
		int selectedChoiceID = (Integer)this.getOption(optionKey);
		ChoiceOption selectedChoice = MediaRequestPauseEvent.getChoice(selectedChoiceID);
		// Stores the selected id in "kO" at once, so later matching uses it without another step.
		localObjectBuilder.addChoiceBox(choicePosition, selectedChoice, choices, choice -> {
			int vectorId = ((ChoiceOption) choice).getId();
			this.setOption("kO", vectorId);
		});
		return localObjectBuilder;
	}
}
