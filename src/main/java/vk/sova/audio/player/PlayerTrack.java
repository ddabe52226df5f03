/*
 * A queue entry copied from a MusicTrack, with a random uuid that playTrack uses to find the
 * entry.
 */
package vk.sova.audio.player;

import java.util.UUID;

import vk.sova.audio.MusicTrack;

/** A track in the play queue: its own uuid tells two entries of the same track apart. */
public class PlayerTrack extends MusicTrack {
    public final String uuid = UUID.randomUUID().toString();

    public PlayerTrack(MusicTrack t) {
        super(t);
    }
}
