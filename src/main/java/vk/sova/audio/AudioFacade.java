/*
 * Static entry point for the screens. It creates one Player on first use and forwards playback
 * commands to it, and it forwards saved-track queries and listeners to SavedTracks. It also builds
 * saved-file paths, reads the audioCache preference and sends audio.setBroadcast, keeping the
 * pages of the last successful broadcast.
 */
package vk.sova.audio;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.audio.player.LoopMode;
import vk.sova.audio.player.Player;
import vk.sova.audio.player.PlayerListener;
import vk.sova.audio.player.PlayerState;
import vk.sova.audio.player.PlayerTrack;
import vk.sova.audio.player.SavedTracks;
import vk.sova.mods.SOVA;

/** The app's one player and its saved tracks, for the screens. */
public class AudioFacade {
    /**
     * Created lazily by getPlayer(); every method here reaches it through getPlayer(), so none
     * sees null.
     */
    private static Player player;
    /**
     * Changed only after audio.setBroadcast succeeds; getBroadcastTargets hands out this same
     * list, not a copy.
     */
    private static final ArrayList<Integer> broadcastTargets = new ArrayList<>();

    /**
     * Synchronized so two threads calling it first at the same time still share one Player.
     */
    public static synchronized Player getPlayer() {
        if (player == null)
            player = new Player();
        return player;
    }

    public static void play(List<? extends MusicTrack> tracks, int start) {
        getPlayer().play(tracks, start);
    }

    public static PlayerTrack getCurrentTrack() {
        return getPlayer().getCurrentTrack();
    }

    public static PlayerState getPlayerState() {
        return getPlayer().getState();
    }

    public static List<PlayerTrack> getActualTrackList() {
        return getPlayer().getActualTrackList();
    }

    public static int getActualTrackIndex() {
        return getPlayer().getActualTrackIndex();
    }

    public static void addPlayerListener(PlayerListener l, boolean notifyNow) {
        getPlayer().addListener(l, notifyNow);
    }

    public static void removePlayerListener(PlayerListener l) {
        getPlayer().removeListener(l);
    }

    public static void addSavedTracksListener(SavedTracks.SavedTracksListener l, boolean notifyNow) {
        SavedTracks.addListener(l, notifyNow);
    }

    public static void removeSavedTracksListener(SavedTracks.SavedTracksListener l) {
        SavedTracks.removeListener(l);
    }

    public static void setRepeatMode(LoopMode mode) {
        getPlayer().setLoopMode(mode);
    }

    public static boolean isShuffle() {
        return getPlayer().isShuffle();
    }

    public static void toggleShuffle() {
        getPlayer().toggleShuffle();
    }

    public static void seekTo(int percent) {
        getPlayer().seekTo(percent);
    }

    public static void addToPlayNext(Activity activity, Collection<? extends MusicTrack> tracks) {
        getPlayer().addToPlayNext(tracks);
    }

    /** The track left the user's music: it leaves the queue; true when playback stopped. */
    public static boolean deleteAudio(PlayerTrack track) {
        // Player.remove finds the track by identity, so this must be the queue's own PlayerTrack
        // entry.
        return getPlayer().remove(track);
    }

    /** The track's ids changed after it was added to the user's music. */
    public static void sendUserAudioAdded(PlayerTrack track) {
        getPlayer().notifyTrackList();
    }

    /**
     * The same path is used by Player and SavedTracks: owner 5, track 7 gives
     * filesDir/audio/5_7.mp3, and a negative owner keeps its minus sign.
     */
    public static File getTrackDownloadFile(int oid, int aid) {
        return new File(SOVA.instance.getFilesDir(), "audio/" + oid + "_" + aid + ".mp3");
    }

    /**
     * mid must be "owner_track"; SavedTracks splits it on "_" and parses both parts.
     */
    public static boolean isCached(String mid) {
        return SavedTracks.isSaved(mid);
    }

    /** Pref "audioCache": every played track is kept saved. */
    public static boolean isAudioCacheEnable() {
        return SOVA.pref.getBoolean("audioCache", false);
    }

    public static void startDownloadTracks(List<? extends MusicTrack> tracks, boolean toggle) {
        SavedTracks.download(tracks, toggle);
    }

    /** The pages (user id, or minus a group id) the current track is broadcast to. */
    public static ArrayList<Integer> getBroadcastTargets() {
        return broadcastTargets;
    }

    /** Broadcasts the current track to these pages (none stops broadcasting). */
    public static void setBroadcast(final ArrayList<Integer> targets) {
        PlayerTrack t = getCurrentTrack();
        // With no current track or an empty list, audio is sent empty; target_ids is the list
        // joined by commas, e.g. [1, -20] gives "1,-20".
        new VKAPIRequest<Object>("audio.setBroadcast").param("audio", t == null || targets.isEmpty() ? "" : t.getMid())
                .param("target_ids", TextUtils.join(",", targets)).setCallback(new Callback<Object>() {
                    @Override
                    public void success(Object result) {
                        // Replacing the stored list only here keeps it equal to what the server
                        // last accepted; a failed call leaves it unchanged and shows the error.
                        broadcastTargets.clear();
                        broadcastTargets.addAll(targets);
                    }

                    @Override
                    public void fail(VKAPIRequest.VKErrorResponse error) {
                        error.showToast(SOVA.instance);
                    }
                }).exec();
    }
}
