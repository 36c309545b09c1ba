/*
 * Callback that gets each SSE data payload along with the bridge host it came from.
 */
package app.hue;

public interface HueEventListener
{
    void onEvent(String bridgeAddress, String json);
}
