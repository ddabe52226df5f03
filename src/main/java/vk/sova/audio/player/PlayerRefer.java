/*
 * Holds a single value, none, as the only possible source.
 */
package vk.sova.audio.player;

/** Where playback was started from. */
public enum PlayerRefer {
    none
}
