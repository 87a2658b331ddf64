/*
 * Holds the shared list of level 1 areas and turns each area.json object into an AreaNode that is
 * not yet linked to other nodes.
 */
package app.area;

import org.json.JSONObject;

import java.util.ArrayList;

import app.region.AreaNode;

/**
 * The area tree read from the asset area.json, kept for the life of the process.
 */
public final class AreaRegistry {
    /* The level 1 areas (provinces), null until the first picker dialog loads them. */
    public static ArrayList<AreaNode> areas;

    /** One area.json entry: id, parentId (0 for none), level and name. Parent and children are linked later. */
    public static AreaNode parseArea(JSONObject entry) {
        AreaNode area = new AreaNode();
        area.json = entry;
        // The opt getters never throw: a missing id, parentId or level becomes 0.
        area.id = entry.optInt("id");
        area.parentId = entry.optInt("parentId");
        area.level = entry.optInt("level");
        area.name = entry.optString("name");
        return area;
    }
}
