/*
 * Updates a pinned chat message through PluginRegistry.updatePinnedMessage, with a duration in
 * seconds. The constructor sets metadata and defaults for kMID and kSC, and createPane binds text
 * fields to both. execute resolves variables in each and parses kSC to an int with 30 as the
 * fallback. It then calls the registry and logs the JSON error field unless ok is true.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
import app.core.actions.ActionUtils;
import app.core.actions.base.ActionBase;
import app.core.ui.ActionPaneBuilder;
import app.core.ui.ValueListener2;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class TwitchUpdatePinnedMessageAction extends ActionBase {

	public static String actionKey = "KEY_TWITCH_UPDATE_PINNED_MESSAGE_ACTION";

	public static final HashSet<Integer> IS_ALLOWED_IN;
	
	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		IS_ALLOWED_IN.add( 0 );
		IS_ALLOWED_IN.add( 10 );
		IS_ALLOWED_IN.add( 1 );
		IS_ALLOWED_IN.add( 9 );
		IS_ALLOWED_IN.add( 5 );
		IS_ALLOWED_IN.add( 4 );
	}
	
	public TwitchUpdatePinnedMessageAction() {
		put("kActionType", actionKey);
		put("kName", "Twitch Update Pinned Message");
		put("kMN", Messages.a("Twitch.MenuItem_update_pinned_message"));
		put("kCI", Integer.valueOf(11));
	    put("kColorIndex", Integer.valueOf(10));
	    put("kIsEvent", Boolean.FALSE);
		put("kIsEdit", Boolean.FALSE);
		put("kIsOnHoldReady", Boolean.FALSE);
		put("link_ref", "twitch-update-pinned-chat-message");

		putDefault("kMID", ""); // a chat message ID 
		// Kept as text so it can hold a variable; execute resolves it before parsing.
		putDefault("kSC", "30"); // duration in seconds
	}

	@Override
	public final void execute(ActionContext2 context) {

		String messageId = VariableResolver.resolve((String) get("kMID"), context);
		// 30 is passed as the fallback to ActionUtils.parseIntOr, the same value as the kSC
		// default.
		int seconds = ActionUtils.parseIntOr(VariableResolver.resolve((String) get("kSC"), context), 30);
		String result = PluginRegistry.updatePinnedMessage( messageId,seconds);
		// A blank result skips parsing and counts as done.
		if (!result.isBlank()) {
			try {
				  JSONObject jo = new JSONObject(result);
				  // A missing ok counts as false, so the error text, possibly empty, is logged.
				  boolean ok = jo.optBoolean("ok");
				  String sMessage = jo.optString("message", "");
				  String sError = jo.optString("error", "");
				  
				  if (ok) {
					  return;
				  }
				  Logger.getInstance().error("Twitch", "Update Pinned Message failed. Raw: " +sError );

				} catch (Exception e) {
					Logger.getInstance().error("Twitch", "Update Pinned Message failed. Something went wrong: " + e.getMessage());
					return;
				}
		}
		return;

	}

	@Override
	public final Pane createPane(int x, int y, int width, int height, int paddingTop) {
		// The pane is created once and reused on later calls.
		if (this.paneBuilder != null) {
			return this.paneBuilder;
		}
		this.paneBuilder = new ActionPaneBuilder(this);

		this.paneBuilder.add(1, Messages.a("TwitchUpdateChatMessagePinnedAction.prefix_message_id"), true);
		this.paneBuilder.add(2, (String) get("kMID"), (ValueListener2<String>) value -> set("kMID", value));

		this.paneBuilder.add(2, Messages.a("TwitchUpdateChatMessagePinnedAction.prefix_seconds"), true);
		this.paneBuilder.add(2, (String) get("kSC"), (ValueListener2<String>) value -> set("kSC", value));

		this.paneBuilder.add(3, Messages.a("TwitchUpdateChatMessagePinnedAction.postfix_seconds"), true);


		return this.paneBuilder;
	}
}
