/*
 * Asks audio.getLyrics for one lyrics id and returns the response object's text field.
 */
package vk.sova.api.audio;

import org.json.JSONObject;

import vk.sova.api.VKAPIRequest;

/** audio.getLyrics: a track's words. */
public class AudioGetLyrics extends VKAPIRequest<AudioGetLyrics.Result> {
    public static class Result {
        public String text;
    }

    public AudioGetLyrics(int lyricsId) {
        super("audio.getLyrics");
        param("lyrics_id", lyricsId);
    }

    @Override
    public Result parse(JSONObject o) throws Exception {
        Result r = new Result();
        // A response without an object or without text makes the call throw rather than yield null
        // text.
        r.text = o.getJSONObject("response").getString("text");
        return r;
    }
}
