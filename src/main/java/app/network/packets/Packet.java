package app.network.packets;

import org.json.JSONObject;

/**
 * A message to a device that builds its own JSON.
 */
public abstract class Packet {

    public abstract JSONObject toJson();
}
