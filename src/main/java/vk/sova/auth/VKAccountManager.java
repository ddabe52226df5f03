/*
 * Builds the account afresh from the default preferences on every call, so a pref changed
 * elsewhere shows at the next call; nothing is cached.
 */
package vk.sova.auth;

import vk.sova.mods.SOVA;

/**
 * The signed-in account. Signing in is not part of this app: the account is read from the prefs
 * "uid", "accessToken" and "musicRestricted", which a run sets.
 */
public class VKAccountManager {
    /**
     * With nothing stored, uid is 0, the token is null and music is not restricted.
     */
    public static Account getCurrent() {
        return new Account(SOVA.pref.getInt("uid", 0), SOVA.pref.getString("accessToken", null), SOVA.pref.getBoolean("musicRestricted", false));
    }

    public static boolean isCurrentUser(int id) {
        // Reads the prefs again each time; when no uid is stored, isCurrentUser(0) is true.
        return getCurrent().getUid() == id;
    }

    public static class Account {
        private final int uid;
        private final String accessToken;
        private final boolean musicRestricted;

        Account(int uid, String accessToken, boolean musicRestricted) {
            this.uid = uid;
            this.accessToken = accessToken;
            this.musicRestricted = musicRestricted;
        }

        public int getUid() {
            return uid;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public boolean isMusicRestricted() {
            return musicRestricted;
        }
    }
}
