/*
 * Holds a playlist's id, owner and title read from a VK API JSON object, and carries them between
 * screens as a Parcelable.
 */
package com.vk.music.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** One of an owner's playlists, as audio.getPlaylists gives it. */
public class Playlist implements Parcelable {
    public int id, ownerId;
    public String title;

    /**
     * optInt and optString give 0 and an empty string for missing fields instead of throwing.
     */
    public Playlist(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
    }

    /**
     * Reads in the order writeToParcel writes (id, ownerId, title); changing one order without the
     * other mixes up the fields.
     */
    private Playlist(Parcel p) {
        id = p.readInt();
        ownerId = p.readInt();
        title = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(ownerId);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
