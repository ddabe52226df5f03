/*
 * A static cache shared by the whole process. Readers call reload(false) and then read the list as
 * it stands. reload starts at most one groups.get request, guarded by the loading and loaded
 * flags, and the success callback replaces the list and then broadcasts.
 */
package vk.sova.data;

import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vk.sova.api.Callback;
import vk.sova.api.Group;
import vk.sova.api.VKAPIRequest;
import vk.sova.mods.SOVA;

/**
 * The current user's communities (groups.get, extended), loaded on first use; each load that
 * lands sends GROUP_LIST_CHANGED.
 */
public class Groups {
    public static final String ACTION_GROUP_LIST_CHANGED = "com.vkontakte.android.GROUP_LIST_CHANGED";
    private static final List<Group> groups = new ArrayList<>();
    private static boolean loaded, loading;

    public static boolean isGroupMember(int gid) {
        // The request runs asynchronously, so this answers false until the first load has landed.
        reload(false);
        for (Group g : groups)
            if (g.id == gid)
                return true;
        return false;
    }

    /** Adds the communities the user administers. */
    public static void getAdminedGroups(List<Group> out) {
        reload(false);
        for (Group g : groups)
            if (g.isAdmin)
                out.add(g);
    }

    /** Loads the list again; without force only when it has not been loaded yet. */
    public static void reload(boolean force) {
        // A forced reload that comes while a request is in flight is dropped, not queued.
        if (loading || (loaded && !force))
            return;
        loading = true;
        // count=1000 takes a single page of at most 1000 items; later pages are never requested.
        new VKAPIRequest<VKList<Group>>("groups.get") {
            @Override
            public VKList<Group> parse(JSONObject o) throws Exception {
                return new VKList<>(o.getJSONObject("response"), Group.class);
            }
        }.param("extended", 1).param("count", 1000).setCallback(new Callback<VKList<Group>>() {
            @Override
            public void success(VKList<Group> result) {
                loading = false;
                loaded = true;
                // The list is filled before the broadcast so that receivers read the new contents.
                groups.clear();
                groups.addAll(result);
                SOVA.instance.sendBroadcast(new Intent(ACTION_GROUP_LIST_CHANGED));
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                // loaded keeps its old value, so after a failed first load the next reader tries
                // again, and the previous list is kept.
                loading = false;
            }
        }).exec();
    }
}
