/*
 * Static commands that forward to the shared Player from AudioFacade and to SavedTracks.
 */
package vk.sova.audio.player;

import java.util.Collections;

import vk.sova.audio.AudioFacade;

/** The commands the screens give the player and the saved tracks. */
public class PlayerIntents {
    public static void toggleResumePause() {
        AudioFacade.getPlayer().toggleResumePause();
    }

    public static void prev() {
        AudioFacade.getPlayer().prev();
    }

    public static void next() {
        AudioFacade.getPlayer().next();
    }

    public static void playTrack(String uuid) {
        AudioFacade.getPlayer().playTrack(uuid);
    }

    /**
     * Deletes the saved file for an "owner_track" mid; listeners hear of it only if a file was
     * there.
     */
    public static void removeSavedTrack(String mid) {
        SavedTracks.remove(mid);
    }

    /**
     * With toggle true, an already saved track is deleted instead of being downloaded again.
     */
    public static void startDownloadTracks(PlayerTrack track, boolean toggle) {
        SavedTracks.download(Collections.singletonList(track), toggle);
    }
}
