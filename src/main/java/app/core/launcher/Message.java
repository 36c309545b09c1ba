package app.core.launcher;

import org.json.JSONObject;

/**
 * A phone request without a "type": {"cmd":"getPage","data":{"pageId":<page path or "getCurrentPage">}}
 * or {"cmd":"press","data":{"row":<row>,"col":<column>}} (a button of the page the phone shows).
 */
public class Message {

    private final String command;
    private final JSONObject data;

    private Message(final String command, final JSONObject data) {
        this.command = command;
        this.data = data;
    }

    public static Message parse(final String line) {
        final JSONObject json = new JSONObject(line);
        final JSONObject data = json.optJSONObject("data");
        return new Message(json.optString("cmd", ""), data != null ? data : new JSONObject());
    }

    public final String getCommand() {
        return this.command;
    }

    public final JSONObject getData() {
        return this.data;
    }
}
