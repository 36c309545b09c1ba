/*
 * Unpins a pinned chat message through PluginRegistry.unpinMessage. The constructor sets metadata
 * and the kMID default, and createPane binds a text field to kMID. execute resolves variables in
 * that id and makes the call. It reads the result as JSON with an ok flag and logs the error field
 * when ok is false or absent.
 */
package app.twitch.action;

import app.plugins.twitch.PluginRegistry;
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

public class TwitchUnpinMessageAction extends ActionBase {

	public static String actionKey = "KEY_TWITCH_UNPIN_PINNED_MESSAGE_ACTION";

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
	
	public TwitchUnpinMessageAction() {
		put("kActionType", actionKey);
		put("kName", "Twitch Unpin Pinned Message");
		put("kMN", Messages.a("Twitch.MenuItem_unpin_pinned_message"));
		put("kCI", Integer.valueOf(11));
	    put("kColorIndex", Integer.valueOf(10));
	    put("kIsEvent", Boolean.FALSE);
		put("kIsEdit", Boolean.FALSE);
		put("kIsOnHoldReady", Boolean.FALSE);
		put("link_ref", "twitch-unpin-pinned-chat-message");

		putDefault("kMID", ""); // a chat message ID 
	}

	@Override
	public final void execute(ActionContext2 context) {

		String messageId = VariableResolver.resolve((String) get("kMID"), context);

		// A blank result is not parsed and ends silently.
		String result = PluginRegistry.unpinMessage( messageId);
		if (!result.isBlank()) {
			try {
				  JSONObject jo = new JSONObject(result);
				  // optBoolean yields false when ok is missing, so a body without it is logged as
				  // a failure, with empty error text if there is no error field.
				  boolean ok = jo.optBoolean("ok");
					 jo.optString("message", "");
				  String sError = jo.optString("error", "");
				  if (ok) {
					  return;
				  }
				  Logger.getInstance().error("Twitch", "Unpin Pinned Message failed. Raw: " +sError );


				  
				} catch (Exception e) {
					// Reached when the result is not valid JSON.
					Logger.getInstance().error("Twitch", "Unpin Pinned Message failed. Something went wrong: " + e.getMessage());
					return;
				}
		}
		return;

	}

	@Override
	public final Pane createPane( int x, int y, int width, int height, int paddingTop) {
		// The pane is created once and reused on later calls.
		if (this.paneBuilder != null) {
			return this.paneBuilder;
		}
		this.paneBuilder = new ActionPaneBuilder(this);

		this.paneBuilder.add(1, Messages.a("TwitchUnpinChatMessageAction.prefix_message_id"), true);

		this.paneBuilder.add(2, (String) get("kMID"), (ValueListener2<String>) value -> set("kMID", value));

		return this.paneBuilder;
	}
}
