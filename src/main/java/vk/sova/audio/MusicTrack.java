/*
 * Parses an API track object into public fields and up to three cover links, and copies itself for
 * queue entries. getMid and getThumbUrl derive the API name and a cover link of a wanted size from
 * those fields.
 */
package vk.sova.audio;

import org.json.JSONObject;

/** A track as the audio methods give it: ids, names, file link, lyrics and album cover. */
public class MusicTrack {
    public int oid, aid, duration, lyricsID;
    public String title, artist, url, lyricsText;
    /** The album cover's links, smallest first: photo_68, photo_300, photo_600. */
    protected String[] thumbs = new String[3];
    private static final int[] THUMB_SIZES = {68, 300, 600};
    private static final String[] THUMB_KEYS = {"photo_68", "photo_300", "photo_600"};

    public MusicTrack(JSONObject o) {
        // The opt getters leave missing numbers at 0 and missing names as empty strings, so a
        // partial object still builds.
        oid = o.optInt("owner_id");
        aid = o.optInt("id");
        duration = o.optInt("duration");
        lyricsID = o.optInt("lyrics_id");
        title = o.optString("title");
        artist = o.optString("artist");
        url = o.optString("url", null);
        JSONObject album = o.optJSONObject("album");
        JSONObject thumb = album == null ? null : album.optJSONObject("thumb");
        // Without an album thumb, all three slots stay null and getThumbUrl returns null.
        if (thumb != null)
            for (int i = 0; i < THUMB_KEYS.length; i++)
                thumbs[i] = thumb.optString(THUMB_KEYS[i], null);
    }

    protected MusicTrack(MusicTrack t) {
        oid = t.oid;
        aid = t.aid;
        duration = t.duration;
        lyricsID = t.lyricsID;
        title = t.title;
        artist = t.artist;
        url = t.url;
        lyricsText = t.lyricsText;
        // Cloned so a copy's cover array is its own; the strings themselves are shared.
        thumbs = t.thumbs.clone();
    }

    /** "ownerId_audioId", the form the API names a track by. */
    public String getMid() {
        // e.g. owner -5 and track 7 give "-5_7".
        return oid + "_" + aid;
    }

    /** The track now belongs to another owner under another id (after audio.add). */
    public void changeIds(int oid, int aid) {
        this.oid = oid;
        this.aid = aid;
    }

    /** The smallest cover at least that many pixels wide, else the largest; null without a cover. */
    public String getThumbUrl(int size) {
        String best = null;
        // Example: covers {a, null, c} and size 200 take a, go on since 68 < 200, skip null, then
        // take c and stop at 600 >= 200; size 50 stops at a.
        for (int i = 0; i < thumbs.length; i++) {
            if (thumbs[i] == null)
                continue;
            best = thumbs[i];
            if (THUMB_SIZES[i] >= size)
                break;
        }
        return best;
    }

    /** The cover for a list row. */
    public String getThumb() {
        return getThumbUrl(68);
    }
}
