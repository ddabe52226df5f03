/*
 * Sends audio.delete with the queue track's owner and track ids; there is no result to parse.
 */
package vk.sova.api.audio;

import vk.sova.api.ResultlessAPIRequest;
import vk.sova.audio.player.PlayerTrack;

/** audio.delete: takes the track out of its owner's music. */
public class AudioDelete extends ResultlessAPIRequest {
    public AudioDelete(PlayerTrack track) {
        super("audio.delete");
        param("owner_id", track.oid).param("audio_id", track.aid);
    }
}
