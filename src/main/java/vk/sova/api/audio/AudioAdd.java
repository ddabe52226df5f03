/*
 * Builds the audio.add call for one track, given by owner and track id, and reads the response as
 * the new track's id.
 */
package vk.sova.api.audio;

import org.json.JSONObject;

import vk.sova.api.VKAPIRequest;

/** audio.add: copies the track to the user's music (or the group's); the result is the new id. */
public class AudioAdd extends VKAPIRequest<Integer> {
    public AudioAdd(int oid, int aid, int gid) {
        super("audio.add");
        param("owner_id", oid).param("audio_id", aid);
        // group_id is sent only when gid is nonzero; with zero the request carries just the owner
        // and track ids.
        if (gid != 0)
            param("group_id", gid);
    }

    @Override
    public Integer parse(JSONObject o) throws Exception {
        return o.getInt("response");
    }
}
