package app.twitch.action;

import app.integrations.twitch.ChatMessageSender;
import app.plugins.twitch.PluginRegistry;
import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

import javax.websocket.DeploymentException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Send a chat message to another channel
 *
 */
public class TwitchSendChatToChannelAction extends ActionBase {

	public static String actionTypeKey = "KEY_TWITCH_SEND_MESSAGE_CHANNEL_CHAT";
	
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(10);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(9);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public TwitchSendChatToChannelAction() {
		putAttribute("kActionType", actionTypeKey);
		putAttribute("kName", "Twitch Chat to Channel Message");
		putAttribute("kMN", Messages.getString("Twitch.MenuItem_chat_to_channel"));
		putAttribute("kCI", 11);
		putAttribute("kColorIndex", 10);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("orderNr", 2);
		putAttribute("link_ref", "twitch-send-message-other-channel");
		putDefaultValue("k1", "");
		putDefaultValue("k2", "");
	}
	

	@Override
	public final void execute(ActionContext2 actionContext) {
		
		String message = (String) getValue("k2");
		message = VariableResolver.resolve(message, actionContext);
		
		String channel = (String) getValue("k1");
		channel = VariableResolver.resolve(channel, actionContext);
		// Collapse "##" first, then strip every remaining '#' and lowercase, e.g. "##MyChan"
		// becomes "mychan".
		channel = channel.replace("##", "#");
		channel = channel.replace("#", "").toLowerCase();
		// Checked after stripping, so input made only of '#' also counts as empty.
		if(channel.isBlank()) {
			Logger.getInstance().error("Twitch", "Cannot send Chat message to an empty channel");
			return;
		}
		
		// The chatters response decides whether sending is allowed; the message goes out only if
		// our own user id appears in it.
		String modStatusResponse = PluginRegistry.getChatters(PluginRegistry.getUserId(channel));
		
		if(!modStatusResponse.isBlank()) {
			try {
				JSONObject response = new JSONObject(modStatusResponse);
				// With no status field the response is treated as 200 and handled by the default
				// branch.
				int statusCode = response.optInt("status",200);
				String errorMessage = response.optString("message","");
				switch(statusCode){
					case 400:
						Logger.getInstance().error("Twitch","Sending Message to Channel failed. Failed to get Moderator status. Only moderators can send to other channels.");
						break;
					case 401:
						String message401;
						// getString throws if "message" is missing, which lands in the outer
						// catch.
						message401 = response.getString("message");
						if(message401.contains("moderator:read:chatters")) {
							PluginRegistry.reauthenticate();
							Logger.getInstance().error("Twitch","Sending Message to Channel failed. Failed to get Moderator status.  Scopes do not cover the retrieval of moderation status. Please re-authenticate your Twitch in Touch Portal.");
						} else if(message401.contains("moderation:read")) {
							PluginRegistry.reauthenticate();
							Logger.getInstance().error("Twitch","Sending Message to Channel failed. Failed to get Moderator status.  Scopes do not cover the retrieval of moderation status. Please re-authenticate your Twitch in Touch Portal.");
						} else {
							Logger.getInstance().error("Twitch","Sending Message to Channel failed. " + errorMessage);
						}
						
						break;
					case 403:
						Logger.getInstance().error("Twitch","Sending Message to Channel failed (Twitch API). You are not a Moderator in the specific channel.");
						break;
					default:
						// Only the returned page of chatters is searched; if our id is not on it,
						// nothing is sent and that is logged.
						if(response.has("data")) { //Page of chatters:
							JSONArray data = response.getJSONArray("data");
							for(int i=0; i<data.length(); i++) {
								JSONObject dataEntry = data.getJSONObject(i);
								if(dataEntry != null) {
									String id = dataEntry.optString("user_id");
									if(id.equalsIgnoreCase(PluginRegistry.getOwnUserId())) {
										// Raw IRC line; the channel is already stripped of '#' and
										// lowercased, so exactly one '#' is prefixed.
										String chatMessage = "PRIVMSG #" + channel + " :" +message;
										try {
											// Constructing the sender performs the send; return so
											// the loop stops after the first match.
											new ChatMessageSender(channel,chatMessage);
											return;
										}catch (DeploymentException e) {
											Logger.getInstance().error("Twitch","Cannot connect to Twitch (chat to channel): " +e.getLocalizedMessage());
											return;
										}			
									}
								}
							}
							Logger.getInstance().error("Twitch","Sending Message to Channel failed. Your account is not in the chat of channel " + channel + ".");
						}
						break;
				}
			}catch (Exception e) {
				// JSON errors and runtime failures from the lookups inside the try all end here.
				Logger.getInstance().error("Twitch","Sending Message to Channel failed. Something went wrong: " + e.getMessage());
			}
		} else {
			Logger.getInstance().error("Twitch", "Could not retrieve MOD status for channel for this user");
		}
	}

	@Override
	public final Pane createPane(int width, int row, int hgap, int vgap, int cr) {
		if(actionPane != null) return actionPane;

		actionPane = new ActionPaneBuilder(this);

		// First Row (text prefix)
		actionPane.addLabel(1, Messages.getString("TwitchSendChatMessageToChannelAction.prefix_channel"));

		// Input 1


		actionPane.addTextField(2, (String) getValue("k1"), o -> setValue("k1", o));


		// Text after Input
		actionPane.addLabel(2, Messages.getString("TwitchSendChatMessageToChannelAction.prefix_chat"));

		// Input 2


		actionPane.addTextField(2, (String) getValue("k2"), o -> setValue("k2", o));

		// Text after Input

		actionPane.addLabel(3, Messages.getString("TwitchSendChatMessageToChannelAction.post_fix_as_moderator"));




		return actionPane;
	}



}
