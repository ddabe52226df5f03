/*
 * Makes share info for a track, with the artist and title joined by a dash as its subject.
 */
package com.vk.sharing.action;

import vk.sova.audio.MusicTrack;

public class Actions {
    /** "Artist — Title" as the subject. */
    public static ActionsInfo createInfo(MusicTrack track) {
        return new ActionsInfo(track.artist + " — " + track.title);
    }
}
