/*
 * Builder collects tracks, a playlist id and an owner id, then build() sends audio.addToPlaylist
 * with the tracks joined into one comma-separated list of "owner_track" names, e.g. "5_7,5_9".
 */
package vk.sova.api.audio;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vk.sova.api.VKAPIRequest;
import vk.sova.audio.MusicTrack;

/** audio.addToPlaylist: appends tracks to one of the owner's playlists. */
public class AudioAddToPlaylist extends VKAPIRequest<AudioAddToPlaylist.Result> {
    /** The answer: the app only needs its list of added tracks to be there. */
    public static class Result {
    }

    private AudioAddToPlaylist(Builder b) {
        super("audio.addToPlaylist");
        param("owner_id", b.ownerId).param("playlist_id", b.playlistId).param("audio_ids", TextUtils.join(",", b.audios));
    }

    @Override
    public Result parse(JSONObject o) throws Exception {
        // Only checks that the response is an array: a missing or non-array response makes
        // getJSONArray throw, and otherwise its contents are dropped.
        o.getJSONArray("response");
        return new Result();
    }

    public static class Builder {
        private final List<String> audios = new ArrayList<>();
        /**
         * Both stay 0 when their setters are never called; build() does not check them.
         */
        private int playlistId, ownerId;

        public Builder addAudio(MusicTrack track) {
            audios.add(track.getMid());
            return this;
        }

        public Builder playlistId(int id) {
            playlistId = id;
            return this;
        }

        public Builder ownerId(int id) {
            ownerId = id;
            return this;
        }

        public AudioAddToPlaylist build() {
            return new AudioAddToPlaylist(this);
        }
    }
}
