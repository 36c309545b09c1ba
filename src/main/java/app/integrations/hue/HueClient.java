package app.integrations.hue;

import app.hue.HueBridge;
import app.hue.HueManager2;
import app.hue.HueResponseError;

/**
 * The bridge transport under the name some actions call it by; the work is done by HueManager2.
 */
public final class HueClient {

	public static HueResponseError sendRequest(String method, HueBridge bridge, String path, String body) {
		return HueManager2.sendRequest(method, bridge, path, body);
	}
}
