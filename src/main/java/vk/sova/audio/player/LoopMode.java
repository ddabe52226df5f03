/*
 * Read by Player when a track ends to choose what plays next.
 */
package vk.sova.audio.player;

/** What follows the end of a track: the next one (NONE stops after the last), the list again, or the same track. */
public enum LoopMode {
    NONE, LIST, TRACK
}
