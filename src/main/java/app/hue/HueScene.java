/*
 * Holds a scene's v1 id, v2 id, name and owning group. fromGroup builds one from an object keyed
 * by a known id, fromJson from a resource with metadata and a group reference, and empty gives a
 * placeholder whose name is a localized message. toJson and load persist the fields under the keys
 * id, idv2, name and groupId.
 */
package app.hue;

import app.frames.Messages;

import org.json.JSONObject;

public final class HueScene
{
    /**
     * May be null after fromJson when the resource has no id_v1.
     */
    private String id; // id_v1
    private String name;
    private String groupId; // group the scene belongs to
    private String idV2;

    // ---------------------------- //

    public static HueScene fromGroup(JSONObject scene, String id)
    {
        // Collect name and hueId for this scene
        HueScene s = new HueScene();
        s.id = id;
        // Missing fields fall back to fixed text rather than null; idV2 stays null on this path.
        s.name = scene.optString("name","Unknown Scene");
        s.groupId = scene.optString("group","Unknown Parent Group");

        return s;
    }

    public static HueScene fromJson(JSONObject sceneObj)
    {
        if (sceneObj == null)
            return null;

        String v2Id = sceneObj.optString("id","");

        // A scene without a v2 id is rejected outright.
        if (v2Id.isEmpty())
            return null;

        String v1Id = sceneObj.optString("id_v1",null);
        JSONObject meta = sceneObj.optJSONObject("metadata");
        // Name falls back to "Unknown name" whether metadata or its name is missing.
        String name = (meta == null) ? "Unknown name" : meta.optString("name","Unknown name");
        String groupId = "";
        JSONObject g = sceneObj.optJSONObject("group");

        if (g != null)
            groupId = g.optString("rid","");

        HueScene s = new HueScene();
        s.id = v1Id;
        s.idV2 = v2Id;
        s.name = name;
        s.groupId = groupId;

        return s;
    }

    public static HueScene empty()
    {
        HueScene s = new HueScene();
        // Empty ids mark the placeholder; idV2 is left null.
        s.id = "";
        s.name = Messages.getString("HueSetSceneAction.no_scenes_for_this_group");
        s.groupId = "";
        return s;
    }

    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        // org.json drops a key whose value is null, so a null id or idV2 is left out of the
        // output.
        json.put("id",this.id);
        json.put("idv2",this.idV2);
        json.put("name",this.name);
        json.put("groupId",this.groupId);

        return json;
    }

    public final void load(String json)
    {
        // Only keys present overwrite fields, so a value omitted by toJson keeps its current
        // field; a non-string value makes getString throw.
        JSONObject obj = new JSONObject(json);

        if (obj.has("id"))
            this.id = obj.getString("id");

        if (obj.has("idv2"))
            this.idV2 = obj.getString("idv2");

        if (obj.has("name"))
            this.name = obj.getString("name");

        if (obj.has("groupId"))
            this.groupId = obj.getString("groupId");
    }

    // ---

    public final String getId()
    {
        return this.id;
    }

    public final String getGroupId()
    {
        return this.groupId;
    }

    public final String getIdV2()
    {
        return this.idV2;
    }

    // ---

    @Override
    public final String toString()
    {
        return this.name;
    }
}
