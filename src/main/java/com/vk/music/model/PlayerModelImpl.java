/*
 * Answers a music screen's questions about the player from AudioFacade's current state, and starts
 * playback of recommendations. loadAndPlayTheSame is asynchronous: it returns at once, and the
 * recommendation request calls back on the main thread.
 */
package com.vk.music.model;

import android.app.Activity;

import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.api.audio.AudioGet;
import vk.sova.audio.AudioFacade;
import vk.sova.audio.MusicTrack;
import vk.sova.audio.player.PlayerRefer;
import vk.sova.data.VKList;

/** What a music screen asks of the player. */
public class PlayerModelImpl {
    public PlayerModelImpl(PlayerRefer refer) {
    }

    public MusicTrack getPlayingTrack() {
        return AudioFacade.getCurrentTrack();
    }

    public boolean isPlayerPlaying() {
        // True only while the player's state reports play; a paused or stopped player gives false.
        return AudioFacade.getPlayerState().isPlayState();
    }

    /** Plays the tracks audio.getRecommendations gives for this one. */
    public void loadAndPlayTheSame(final Activity activity, MusicTrack track) {
        // exec(activity) drops the answer if the activity is finishing when it arrives. Otherwise
        // an empty list plays nothing, a non-empty one plays from its first track, and a failure
        // shows a toast in the activity.
        AudioGet.recommendations(track).setCallback(new Callback<VKList<MusicTrack>>() {
            @Override
            public void success(VKList<MusicTrack> result) {
                if (!result.isEmpty())
                    AudioFacade.play(result, 0);
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                error.showToast(activity);
            }
        }).exec(activity);
    }
}
