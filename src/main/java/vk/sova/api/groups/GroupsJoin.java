/*
 * Sends groups.join for one group; not_sure=1 is added only when notSure is true.
 */
package vk.sova.api.groups;

import vk.sova.api.ResultlessAPIRequest;

public class GroupsJoin extends ResultlessAPIRequest {
    public GroupsJoin(int gid, boolean notSure) {
        super("groups.join");
        param("group_id", gid);
        if (notSure)
            param("not_sure", 1);
    }
}
