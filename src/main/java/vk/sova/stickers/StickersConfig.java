/*
 * Keyboard constants; KEYBOARD_PADDING is converted to pixels once, when the class loads.
 */
package vk.sova.stickers;

import me.grishka.appkit.utils.V;

/** The sticker keyboard's layout. */
public class StickersConfig {
    public static final int KEYBOARD_COLUMNS_COUNT_LANDSCAPE = 7;
    public static final int KEYBOARD_PADDING = V.dp(6);
}
