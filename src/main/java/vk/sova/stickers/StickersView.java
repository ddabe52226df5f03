/*
 * Holds only the callback through which the keyboard reports a tapped sticker.
 */
package vk.sova.stickers;

/** The sticker keyboard. */
public class StickersView {
    /** Told which sticker was tapped: its pack and sticker ids, and its URL or file with its kind. */
    public interface Listener {
        void onStickerSelected(int packId, int stickerId, String url, String kind);
    }
}
