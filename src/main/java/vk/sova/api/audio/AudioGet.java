/*
 * Fetches a track list for an owner, or recommendations for one track, and parses the response
 * object into a VKList of MusicTrack.
 */
package vk.sova.api.audio;

import org.json.JSONObject;

import vk.sova.api.VKAPIRequest;
import vk.sova.audio.MusicTrack;
import vk.sova.data.VKList;

/** audio.get: the owner's tracks; also the form of audio.getRecommendations. */
public class AudioGet extends VKAPIRequest<VKList<MusicTrack>> {
    public AudioGet(int ownerId) {
        super("audio.get");
        param("owner_id", ownerId);
    }

    /**
     * Sets no parameters; recommendations() adds target_audio after construction.
     */
    private AudioGet(String method) {
        super(method);
    }

    /** audio.getRecommendations: tracks like this one. */
    public static AudioGet recommendations(MusicTrack target) {
        AudioGet r = new AudioGet("audio.getRecommendations");
        // target_audio takes the "owner_track" form, e.g. owner 5 and track 7 give "5_7".
        r.param("target_audio", target.getMid());
        return r;
    }

    @Override
    public VKList<MusicTrack> parse(JSONObject o) throws Exception {
        return new VKList<>(o.getJSONObject("response"), MusicTrack.class);
    }
}
