/*
 * Immutable snapshot of the player, fixed by a constructor only this package can call; the getters
 * derive title, artist and percentages from it, and a null track gives a null title and subtitle.
 */
package vk.sova.audio.player;

/** The current track with its position, duration (ms) and how much of it is buffered (%). */
public class TrackInfo {
    private final PlayerTrack track;
    private final int position, duration, buffering;

    TrackInfo(PlayerTrack track, int position, int duration, int buffering) {
        this.track = track;
        this.position = position;
        this.duration = duration;
        this.buffering = buffering;
    }

    public PlayerTrack getTrack() {
        return track;
    }

    public String getTitle() {
        return track == null ? null : track.title;
    }

    public String getSubTitle() {
        return track == null ? null : track.artist;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Computed in long so that 100 × position cannot overflow an int: 90000 of 180000 ms gives 50,
     * and a duration of 0 or less gives 0 instead of dividing by zero.
     */
    public int getPositionPercent() {
        return duration <= 0 ? 0 : (int) (100L * position / duration);
    }

    public int getBufferingPercent() {
        return buffering;
    }
}
