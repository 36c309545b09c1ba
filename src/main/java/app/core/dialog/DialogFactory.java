/*
 * Builds the JSON text of a device command. The event name is fixed at construction, while the
 * argument array can be replaced before build. Each build call reads whatever array is current at
 * that moment.
 */
package app.core.dialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a device command: {"type":"deviceCommand","msgType":<event>,"arguments":[...]}.
 */
public class DialogFactory {

    private final String event;
    private JSONArray arguments = new JSONArray();

    public DialogFactory(final String event) {
        this.event = event;
    }

    public final void setArguments(final JSONArray arguments) {
        this.arguments = arguments;
    }

    public final String build() {
        final JSONObject message = new JSONObject();
        message.put("type", "deviceCommand");
        message.put("msgType", this.event);
        // Without a setArguments call the array stays empty, so the message carries
        // "arguments":[].
        message.put("arguments", this.arguments);
        return message.toString();
    }
}
