/*
 * Callbacks that Player makes on state, progress, buffering, loop or shuffle changes, and queue
 * changes.
 */
package vk.sova.audio.player;

import java.util.List;

public interface PlayerListener {
    void onStateChanged(PlayerState state, TrackInfo info);

    void onProgress(TrackInfo info);

    void onBufferingProgress(TrackInfo info);

    void onParametersChanged(Player player);

    void onTrackListChanged(List<PlayerTrack> tracks);
}
