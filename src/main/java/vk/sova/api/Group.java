/*
 * Reads one community object leniently: a missing id becomes 0, a missing name becomes "", and
 * isAdmin is true only when is_admin is exactly 1.
 */
package vk.sova.api;

import org.json.JSONObject;

/** A community as groups.get (extended) gives it. */
public class Group {
    public int id;
    public String name;
    public boolean isAdmin;

    public Group(JSONObject o) {
        id = o.optInt("id");
        name = o.optString("name");
        isAdmin = o.optInt("is_admin") == 1;
    }
}
