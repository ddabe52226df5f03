/*
 * Reads the "newIcons" preference on each call; it is false when unset.
 */
package vk.sova.mods;

public class NewUIMod {
    public static boolean isNewIconsEnabled() {
        return SOVA.pref.getBoolean("newIcons", false);
    }
}
