// Stand-in for the social network's audio methods, part of the API stand-in (ApiServer): the tracks,
// lyrics and playlists of stubs/api-data/audio.json, changed as calls change them; tracks' files and
// covers are served from the data folder.
package stubs.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class AudioMethods {
    private final ApiServer server;
    private final JSONObject audio;
    private final int uid;

    private AudioMethods(ApiServer server) throws Exception {
        this.server = server;
        // Changes stay in memory; audio.json is never written back, so they are lost when the
        // server stops.
        audio = new JSONObject(new String(Files.readAllBytes(new File(server.dataDir, "audio.json").toPath()), StandardCharsets.UTF_8));
        // The first user in the data stands for the caller, whatever the token, where the real API
        // takes the user from the token.
        uid = server.data.getJSONArray("users").getJSONObject(0).getInt("id");
    }

    public static void register(ApiServer server) throws Exception {
        final AudioMethods m = new AudioMethods(server);
        // The offset and count that the real audio.get takes are ignored: all of the owner's
        // tracks come back at once.
        server.register("audio.get", p -> m.list(m.ownedBy(p.containsKey("owner_id") ? ApiServer.requireInt(p, "owner_id") : m.uid)));
        server.register("audio.add", m::add);
        server.register("audio.delete", m::delete);
        server.register("audio.getLyrics", m::getLyrics);
        server.register("audio.getPlaylists", m::getPlaylists);
        server.register("audio.addToPlaylist", m::addToPlaylist);
        server.register("audio.getRecommendations", m::getRecommendations);
        server.register("audio.setBroadcast", m::setBroadcast);
    }

    private JSONArray audios() throws JSONException {
        return audio.getJSONArray("audios");
    }

    private JSONArray ownedBy(int ownerId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < audios().length(); i++)
            if (audios().getJSONObject(i).getInt("owner_id") == ownerId)
                out.put(audios().getJSONObject(i));
        return out;
    }

    private int indexOf(int ownerId, int id) throws Exception {
        for (int i = 0; i < audios().length(); i++) {
            JSONObject a = audios().getJSONObject(i);
            if (a.getInt("owner_id") == ownerId && a.getInt("id") == id)
                return i;
        }
        throw new ApiServer.ApiError(15, "Access denied: no audio " + ownerId + "_" + id);
    }

    private JSONObject find(String mid) throws Exception {
        String[] ids = mid.split("_");
        if (ids.length != 2)
            throw new ApiServer.ApiError(100, "One of the parameters specified was missing or invalid: audio " + mid);
        return audios().getJSONObject(indexOf(Integer.parseInt(ids[0]), Integer.parseInt(ids[1])));
    }

    /** A track in the API's form: its file's and cover's addresses on this server. */
    private JSONObject item(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject().put("id", a.getInt("id")).put("owner_id", a.getInt("owner_id"))
                .put("artist", a.getString("artist")).put("title", a.getString("title"))
                .put("duration", a.getInt("duration")).put("url", server.fileUrl(a.getString("file")));
        if (a.has("lyrics_id"))
            o.put("lyrics_id", a.getInt("lyrics_id"));
        if (a.has("cover")) {
            String c = server.fileUrl(a.getString("cover"));
            o.put("album", new JSONObject().put("thumb", new JSONObject().put("photo_68", c).put("photo_300", c).put("photo_600", c)));
        }
        return o;
    }

    private JSONObject list(JSONArray tracks) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < tracks.length(); i++)
            items.put(item(tracks.getJSONObject(i)));
        return new JSONObject().put("count", items.length()).put("items", items);
    }

    /** A copy in the user's music (or the group's), under the next free id. */
    private Object add(Map<String, String> p) throws Exception {
        JSONObject src = audios().getJSONObject(indexOf(ApiServer.requireInt(p, "owner_id"), ApiServer.requireInt(p, "audio_id")));
        int id = 0;
        for (int i = 0; i < audios().length(); i++)
            id = Math.max(id, audios().getJSONObject(i).getInt("id"));
        JSONObject copy = new JSONObject(src.toString()).put("id", id + 1)
                .put("owner_id", p.containsKey("group_id") ? -ApiServer.requireInt(p, "group_id") : uid);
        audios().put(copy);
        return id + 1;
    }

    /** Only the user's own tracks (or a group's) can be deleted. */
    private Object delete(Map<String, String> p) throws Exception {
        int ownerId = ApiServer.requireInt(p, "owner_id");
        int i = indexOf(ownerId, ApiServer.requireInt(p, "audio_id"));
        // Any negative owner, that is any group, passes here, where the real API lets only a
        // group's admins delete its tracks.
        if (ownerId != uid && ownerId > 0)
            throw new ApiServer.ApiError(15, "Access denied: not your audio");
        audios().remove(i);
        return 1;
    }

    private Object getLyrics(Map<String, String> p) throws Exception {
        int id = ApiServer.requireInt(p, "lyrics_id");
        JSONArray lyrics = audio.getJSONArray("lyrics");
        for (int i = 0; i < lyrics.length(); i++)
            if (lyrics.getJSONObject(i).getInt("id") == id)
                return new JSONObject().put("lyrics_id", id).put("text", lyrics.getJSONObject(i).getString("text"));
        throw new ApiServer.ApiError(15, "Access denied: no lyrics " + id);
    }

    private Object getPlaylists(Map<String, String> p) throws Exception {
        int ownerId = ApiServer.requireInt(p, "owner_id");
        JSONArray items = new JSONArray(), all = audio.getJSONArray("playlists");
        for (int i = 0; i < all.length(); i++) {
            JSONObject pl = all.getJSONObject(i);
            if (pl.getInt("owner_id") == ownerId)
                items.put(new JSONObject().put("id", pl.getInt("id")).put("owner_id", ownerId)
                        .put("title", pl.getString("title")).put("count", pl.getJSONArray("audios").length()));
        }
        return new JSONObject().put("count", items.length()).put("items", items);
    }

    /** Appends existing tracks to one of the user's playlists. */
    private Object addToPlaylist(Map<String, String> p) throws Exception {
        int ownerId = ApiServer.requireInt(p, "owner_id"), id = ApiServer.requireInt(p, "playlist_id");
        JSONArray all = audio.getJSONArray("playlists"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pl = all.getJSONObject(i);
            if (pl.getInt("owner_id") != ownerId || pl.getInt("id") != id)
                continue;
            if (ownerId != uid)
                throw new ApiServer.ApiError(15, "Access denied: not your playlist");
            for (String mid : ApiServer.require(p, "audio_ids").split(",")) {
                JSONObject a = find(mid);
                pl.getJSONArray("audios").put(mid);
                out.put(new JSONObject().put("owner_id", a.getInt("owner_id")).put("audio_id", a.getInt("id")).put("playlist_id", id));
            }
            return out;
        }
        throw new ApiServer.ApiError(15, "Access denied: no playlist " + ownerId + "_" + id);
    }

    /** The other tracks, those of the same artist first. */
    private Object getRecommendations(Map<String, String> p) throws Exception {
        // target_audio is required here, though the real method can recommend by user_id alone,
        // and there is no offset or count: all other tracks come back.
        JSONObject target = find(ApiServer.require(p, "target_audio"));
        JSONArray same = new JSONArray(), other = new JSONArray();
        for (int i = 0; i < audios().length(); i++) {
            JSONObject a = audios().getJSONObject(i);
            if (a != target)
                (a.getString("artist").equals(target.getString("artist")) ? same : other).put(a);
        }
        for (int i = 0; i < other.length(); i++)
            same.put(other.get(i));
        return list(same);
    }

    /** Shows the track on the given pages' status (no track: stops); the answer lists the pages. */
    private Object setBroadcast(Map<String, String> p) throws Exception {
        String mid = p.get("audio");
        if (mid != null && !mid.isEmpty())
            find(mid);
        JSONArray ids = new JSONArray();
        String targets = p.get("target_ids");
        // With no target_ids, no page is set; the real API falls back to the current user.
        if (targets != null && !targets.isEmpty())
            for (String t : targets.split(","))
                ids.put(Integer.parseInt(t.trim()));
        audio.put("broadcast", new JSONObject().put("audio", mid == null ? "" : mid).put("target_ids", ids));
        return ids;
    }
}
