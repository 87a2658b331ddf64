package app.region;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.Division;

/**
 * One area of area.json (province, city or district) as the division picker shows it. Its parent
 * is the area one level up (null at level 1); children are the areas one level down, null for a
 * leaf.
 */
public final class AreaNode implements Division {
    public int id;
    public int parentId;
    public int level;
    public String name;
    /* The area.json entry this node was read from. */
    public JSONObject json;
    public AreaNode parent;
    public ArrayList<AreaNode> children;

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public List<AreaNode> getChildren() {
        return this.children;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
