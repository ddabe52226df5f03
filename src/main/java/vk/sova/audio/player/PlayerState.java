/*
 * IDLE when there is no current track; PAUSED also follows a failed start or a player error.
 */
package vk.sova.audio.player;

public enum PlayerState {
    IDLE, PLAYING, PAUSED;

    public boolean isPlayState() {
        return this == PLAYING;
    }
}
