/*
 * Sends a whisper to a Twitch user through PluginRegistry and logs failed replies by their status
 * code. Three stored values drive it: "k1" is the recipient, "k2" is the message, and "k3" selects
 * how the recipient is read. When "k3" is 0 (the login-name option in the pane), the recipient is
 * converted to a user id; otherwise it is used as entered. createPane builds the editor once and
 * caches it; the choice box and the text fields write back into the values that execute reads.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Send a whisper
 *
 */
public class TwitchSendWhisperAction extends ActionBase {

	public static String actionTypeKey = "KEY_TWITCH_SEND_WHISPER_ACTION";
	
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public TwitchSendWhisperAction() {
		putAttribute("kActionType", actionTypeKey);
		putAttribute("kName", "Twitch Send Whisper");
		putAttribute("kMN", Messages.getString("Twitch.MenuItem_send_whisper"));
		putAttribute("kCI", 11);
		putAttribute("kColorIndex", 10);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("orderNr", 3);
		putAttribute("link_ref", "twitch-send-whisper");
		// The default is an Integer, not a string, because execute unboxes it with an Integer cast
		// and the choice box looks it up with findByValue.
		putDefaultValue("k3", 0);
		putDefaultValue("k1", "");
		putDefaultValue("k2", "");
	}
	

	@Override
	public final void execute(ActionContext2 actionContext) {
		String toUserInput = (String) getValue("k1");
		toUserInput = VariableResolver.resolve(toUserInput, actionContext);
		// The stored value must be an Integer; any other type throws here, before anything is
		// sent.
		int usernameselector = (Integer) getValue("k3");
		String incomingMessage = (String) getValue("k2");
		incomingMessage = VariableResolver.resolve(incomingMessage, actionContext);
		String toUser = toUserInput;
		// 0 = login name given, resolve it to the user id
		if(usernameselector==0) {
			// The input is lowercased before lookup; for example, "SomeUser" is looked up as
			// "someuser". Any selector value other than 0 sends the resolved input as the id
			// unchanged.
			toUser = PluginRegistry.getUserId(toUser.toLowerCase());
		}
		
		String result = PluginRegistry.sendWhisper(toUser, incomingMessage);
		if(!result.isBlank()) {
			try {
				JSONObject response = new JSONObject(result);
				int statusCode = response.optInt("status",200);
				String errorMessage = response.optString("message","");
				// No "ok" flag is read here. Only the listed status codes are logged, so the
				// default of 200 and any unlisted code are silent.
				switch(statusCode){
					case 400:
						Logger.getInstance().error("Twitch","Sending Whisper failed. Bad Request: " + errorMessage);
						break;
					case 401:
						String message401;
						// getString throws if "message" is missing, which sends control to the
						// catch below.
						message401 = response.getString("message");
						if(message401.contains("user:manage:whispers")) {
							// A missing whisper scope triggers reauthentication instead of an
							// error log.
							PluginRegistry.reauthenticate();
						} else {
							Logger.getInstance().error("Twitch","Sending Whisper failed. " + errorMessage);
						}						
						break;
					case 403:
						Logger.getInstance().error("Twitch","Sending Whisper failed. You are not allowed: " + errorMessage);
						break;
					case 404:
						Logger.getInstance().error("Twitch","Sending Whisper failed. User id to send to does not exist: " + errorMessage);
						break;
					case 429:
						Logger.getInstance().error("Twitch","Sending Whisper failed. Too Many requests! : " + errorMessage);
						break;
				}
			}catch (Exception e) {
				Logger.getInstance().error("Twitch","Sending Whisper failed. Something went wrong: " + e.getMessage());
			}
		}
	}

	@Override
	public final Pane createPane(int width, int row, int hgap, int vgap, int cr) {
		if(actionPane != null) return actionPane;

		actionPane = new ActionPaneBuilder(this);

		// First Row (text prefix)
		actionPane.addText(1, Messages.getString("TwitchSendWhisperMessageAction.prefix"), true);

		// Input 1

		ArrayList<ChoiceOption> selection = new ArrayList<>();
		selection.add(new ChoiceOption(0, Messages.getString("Twitch.option.loginname")));
		selection.add(new ChoiceOption(1, Messages.getString("Twitch.option.id")));
		
		// Preselects the option whose value matches the stored "k3". The handler stores the chosen
		// option's integer back into "k3".
		actionPane.addChoiceBox(2, ChoiceOption.findByValue((Integer) getValue("k3"), selection), selection,
				o -> setValue("k3", (((ChoiceOption)o).getValue())));
		
		actionPane.addTextField(2, (String) getValue("k1"), o -> setValue("k1", o));


		// Text after Input
		actionPane.addText(2, Messages.getString("TwitchSendChatMessageToChannelAction.prefix_chat"), true);

		// Input 2


		actionPane.addTextField(3, (String) getValue("k2"), o -> setValue("k2", o));




		return actionPane;
	}



}
