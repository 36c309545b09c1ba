package app.hue;

/**
 * The bridge transport under the name the pairing window and the actions call it by; the work is
 * done by HueManager2.
 */
public final class HueApi {

	public static HueResponseError sendRequest(String method, HueBridge bridge, String path, String body) {
		return HueManager2.sendRequest(method, bridge, path, body);
	}

	public static void startEventStreams() {
		HueManager2.startEventStreams();
	}
}
