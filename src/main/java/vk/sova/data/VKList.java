/*
 * Built by reflection, so T's constructor is looked up again for each item.
 */
package vk.sova.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One page of an API list: response.items, each built through T's JSONObject constructor. */
public class VKList<T> extends ArrayList<T> {
    /**
     * T needs a public constructor taking a JSONObject, or getConstructor throws; that, and a
     * missing "items" key, both reach the caller.
     */
    public VKList(JSONObject response, Class<T> type) throws Exception {
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            add(type.getConstructor(JSONObject.class).newInstance(items.getJSONObject(i)));
    }
}
