/*
 * Sends a chat message through PluginRegistry and has it pinned for a number of seconds. The reply
 * is read as JSON: failures are logged by status code, and on success the returned message id is
 * stored in the action context's local state. The constructor registers display attributes and
 * defaults for the message ("kMSG") and seconds ("kSC"). execute resolves variables in both before
 * use. createPane builds the editor once and caches it; its text fields write back into the same
 * two values that execute reads.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
import app.integrations.twitch.LocalStateConstants;
import app.core.actions.ActionUtils;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class TwitchSendPinnedMessageAction extends ActionBase {

	public static String actionTypeKey = "KEY_TWITCH_SEND_PINNED_MESSAGE_ACTION";

	/**
	 * Filled once by the static block below when the class loads.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public TwitchSendPinnedMessageAction() {
		putAttribute("kActionType", actionTypeKey);
		putAttribute("kName", "Twitch Send Pinned Message");
		putAttribute("kMN", Messages.getString("Twitch.MenuItem_send_pinned_message"));
		putAttribute("kCI", 11);
		putAttribute("kColorIndex", 10);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "twitch-send-pinned-chat-message");
		putDefaultValue("kMSG", "");
		// The seconds default is stored as a string, not a number, because execute casts it to
		// String and resolves variables in it before parsing, so the field may hold a variable
		// reference.
		putDefaultValue("kSC", "30");
	}
	

	@Override
	public final void execute(ActionContext2 actionContext) {
		String message = (String) getValue("kMSG");
		message = VariableResolver.resolve(message, actionContext);
		String seconds = (String) getValue("kSC");
		seconds = VariableResolver.resolve(seconds, actionContext);
		// 30 is passed to ActionUtils.parseIntOr as the fallback value, which matches the stored
		// default.
		int timeSeconds = ActionUtils.parseIntOr(seconds, 30);
		String result = PluginRegistry.sendPinnedMessage(message,timeSeconds);
		// A blank reply skips all parsing, so nothing is logged and no message id is stored.
		if(!result.isBlank()) {
			try {
				JSONObject response = new JSONObject(result);
				boolean ok = response.optBoolean("ok");
				int step = response.optInt("step");
				// A reply without "status" counts as 200, which matches no case below, so a failed
				// reply lacking a status logs nothing.
				int statusCode = response.optInt("status",200);
				String errorMessage = response.optString("message","");
				String messageId = response.optString("msgId","");
				// Any step other than 1 is reported as the pin step, including a missing step,
				// which optInt reads as 0.
				String stepMessage = step==1?"Send actual message (step 1) failed." : "Pinning the sent message (step 2) failed.";
				if(!ok){
					switch(statusCode){
						case 400:
							Logger.getInstance().error("Twitch","Send Pinned Message failed. " + stepMessage + " Bad Request: " + errorMessage);
							break;
						case 401:
							String message401;
							// Unlike optString above, getString throws when "message" is absent;
							// that exception lands in the catch below and is logged as a generic
							// failure.
							message401 = response.getString("message");
							
							if(message401.contains("moderator:manage:chat_messages")) {
								// For either scope text, the token is renewed instead of logging
								// an error.
								PluginRegistry.reauthenticate();
							} else if(message401.contains("user:write:chat")) {
								PluginRegistry.reauthenticate();
							} else {
								Logger.getInstance().error("Twitch","Send Pinned Message failed. " + stepMessage + " Unauthenticated: " + errorMessage);
							}	
							
							break;
						case 403:
							Logger.getInstance().error("Twitch","Send Pinned Message failed. " + stepMessage + " You are not allowed: " + errorMessage);
							break;
						case 404:
							Logger.getInstance().error("Twitch","Send Pinned Message failed. Message was not found.");
							break;
						case 409:
							Logger.getInstance().error("Twitch","Send Pinned Message failed. Message is already pinned.");
							
							break;
						case 422:
							Logger.getInstance().error("Twitch","Send Pinned Message failed. " + stepMessage + " Message is too large! : " + errorMessage);
							break;
						case 429:
							Logger.getInstance().error("Twitch","Send Pinned Message failed. " + stepMessage + " Too Many requests! : " + errorMessage);
							break;
					}
				} else {
					// If "msgId" is absent, an empty string is stored as the pinned message id.
					actionContext.setLocalState(LocalStateConstants.ChatState.PINNED_MESSAGE_ID, messageId);
				}
			}catch (Exception e) {
				Logger.getInstance().error("Twitch","Send Pinned Message failed. Something went wrong: " + e.getMessage());
			}
		}
	}

	@Override
	public final Pane createPane(int width, int row, int hgap, int vgap, int cr) {
		// Later calls return the cached pane and ignore the size and gap arguments.
		if(actionPane != null) return actionPane;

		actionPane = new ActionPaneBuilder(this);

		// First Row (text prefix)
		actionPane.addText(1, Messages.getString("TwitchSendChatMessagePinnedAction.prefix_message"), true);

		// Input 1


		actionPane.addTextField(2, (String) getValue("kMSG"), o -> setValue("kMSG", o));


		// Text after Input
		actionPane.addText(2, Messages.getString("TwitchSendChatMessagePinnedAction.prefix_seconds"), true);

		// Input 2


		actionPane.addTextField(2, (String) getValue("kSC"), o -> setValue("kSC", o));

		// Text after Input

		actionPane.addText(3, Messages.getString("TwitchSendChatMessagePinnedAction.postfix_seconds"), true);




		return actionPane;
	}



}
