/*
 * Sends groups.leave for one group id, with no result parsed.
 */
package vk.sova.api.groups;

import vk.sova.api.ResultlessAPIRequest;

public class GroupsLeave extends ResultlessAPIRequest {
    public GroupsLeave(int gid) {
        super("groups.leave");
        param("group_id", gid);
    }
}
