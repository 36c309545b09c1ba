/*
 * Builds a room source from a group JSON object: null input, or a type other than "room" (any
 * case), yields null; otherwise the title comes from metadata name and the id is the v2 id.
 */
package app.hue;

import app.desktop.JsonAccess;
import org.json.JSONObject;

public final class HueRoom extends HueSource
{
    public static HueRoom fromJson(JSONObject room)
    {
        if (room == null)
            return null;

        if (room.optString("type").equalsIgnoreCase("room")== false)
            return null;

        HueRoom r = new HueRoom();
        r.setTitle(JsonAccess.getString(room,"metadata","name"));
        String v1Id = room.optString("id_v1");
        String v2Id = room.optString("id");
        r.setId(v2Id);

        return r;
    }

    @Override
    public final String typeName()
    {
        return "Room";
    }
}
