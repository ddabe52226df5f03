/*
 * Holds one VK article and moves it between forms. The JSON constructor fills it from an API
 * response. The Bundle pair and the Parcel pair round-trip it, the first as keyed entries and the
 * second as an ordered stream. The Parcel form must be read in exactly the order writeToParcel
 * writes it, and ArticleAttachment's Serializer code repeats that order field for field. The photo
 * always travels as the string from Photo.serializeImages and is rebuilt with deserializeImages.
 */
package vk.sova.mods.article;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import vk.sova.Photo;

/**
 * Article from the VK API. The Bundle, Parcel and ArticleAttachment Serializer forms all carry the
 * same fields. hasPhoto is in none of them: a restored copy has it when its photo has sizes.
 */
public class Article implements Serializable, Parcelable {

    /**
     * Fixes the Java serialization identity; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 2589383294923069579L;
    /**
     * False for an article without a cover.
     */
    public boolean hasPhoto = true;
    public
    String
            author,
            title,
            url,
            access_key,
            subtitle,
            authorPhoto,
            view_url;
    /**
     * oid comes from the JSON owner_id and aid from id; FaveRemoveArticle takes them as the pair
     * oid, aid.
     */
    public
    int
            oid,
            views,
            aid;
    /**
     * Copied unchanged from published_date in the JSON.
     */
    public long date;
    public
    Photo
            photo;

    public
    boolean
            isFavorite;

    /**
     * Set from the JSON state string: "deleted" sets isDeleted, "blocked" sets isBlocked, and any
     * other value leaves both false, so at most one is true after JSON parsing.
     */
    public boolean isDeleted = false, isBlocked = false;

    /**
     * Leaves photo null and hasPhoto true; callers such as ArticleAttachment's Serializer
     * constructor must fill photo before anything serializes it.
     */
    public Article() {}

    /**
     * Missing keys read as null strings, 0 numbers and false flags, so a partly filled Bundle
     * still builds an Article.
     */
    public Article(Bundle b) {
        title = b.getString("title");
        subtitle = b.getString("subtitle");
        author = b.getString("author");
        authorPhoto = b.getString("authorPhoto");
        access_key = b.getString("accessKey");
        url = b.getString("url");
        view_url = b.getString("viewUrl");
        aid = b.getInt("aid");
        oid = b.getInt("oid");
        views = b.getInt("views");
        date = b.getLong("date");
        isBlocked = b.getBoolean("isBlocked");
        isDeleted = b.getBoolean("isDeleted");
        isFavorite = b.getBoolean("isFavorite");
        // photo is always non-null after this constructor, even without a "photo" entry, so
        // writeToBundle and writeToParcel can call serializeImages on it.
        photo = new Photo();
        String photoData = b.getString("photo");
        if (photoData != null)
            photo.deserializeImages(photoData);
        hasPhoto = !photo.sizes.isEmpty();
    }

    /**
     * Keys here must match the Bundle constructor, including the renamed ones: access_key goes
     * under "accessKey" and view_url under "viewUrl".
     */
    public void writeToBundle(Bundle b) {
        b.putString("title", this.title);
        b.putString("subtitle", this.subtitle);
        b.putString("author", this.author);
        b.putString("authorPhoto", this.authorPhoto);
        b.putString("accessKey", this.access_key);
        b.putString("url", this.url);
        b.putString("viewUrl", this.view_url);
        b.putInt("aid", this.aid);
        b.putInt("oid", this.oid);
        b.putInt("views", this.views);
        b.putLong("date", this.date);
        b.putBoolean("isBlocked", this.isBlocked);
        b.putBoolean("isDeleted", this.isDeleted);
        b.putBoolean("isFavorite", this.isFavorite);
        b.putString("photo", photo.serializeImages());
    }

    /**
     * Each getX call throws JSONException when its key is missing. So every field is required
     * except access_key, which is read with optString, and photo, which is checked with has.
     */
    public Article(JSONObject from) throws JSONException {
            Log.d("sova", "Now parsing article "+from.toString());
            aid = from.getInt("id");
            oid = from.getInt("owner_id");
            author = from.getString("owner_name");
            authorPhoto = from.getString("owner_photo");
            title = from.getString("title");
            subtitle = from.getString("subtitle");
            views = from.getInt("views");
            isFavorite = from.getBoolean("is_favorite");
            url = from.getString("url");
            view_url = from.getString("view_url");
            access_key = from.optString("access_key");
            date = from.getLong("published_date");
            isDeleted = from.getString("state").equals("deleted");
            isBlocked = from.getString("state").equals("blocked");

            // A present photo keeps hasPhoto true; otherwise an empty Photo is installed so the
            // serializers still have an object to call.
            if(from.has("photo"))photo = new Photo(from.getJSONObject("photo")); else {
                hasPhoto = false;
                photo = new Photo();
            }
        Log.d("sova", "[] State "+from.getString("state"));
    }

    /**
     * Reads in exactly writeToParcel's order; reordering either side shifts every later field.
     */
    public Article(Parcel in){
        title = in.readString();
        subtitle = in.readString();
        author = in.readString();
        authorPhoto = in.readString();
        access_key = in.readString();
        url = in.readString();
        view_url = in.readString();
        aid = in.readInt();
        oid = in.readInt();
        views = in.readInt();
        date = in.readLong();
        // Flags travel as single bytes, 1 for true and 0 for false.
        isBlocked = in.readByte() == 1;
        isDeleted = in.readByte() == 1;
        isFavorite = in.readByte() == 1;
        photo = new Photo();
        photo.deserializeImages(in.readString());
        hasPhoto = !photo.sizes.isEmpty();
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(author);
        dest.writeString(authorPhoto);
        dest.writeString(access_key);
        dest.writeString(url);
        dest.writeString(view_url);
        dest.writeInt(aid);
        dest.writeInt(oid);
        dest.writeInt(views);
        dest.writeLong(date);
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(photo.serializeImages());
    }

    /**
     * Rebuilds Article through the Parcel constructor, for example for the "article" entry that
     * ArticleAttachment and LinksMod put into a Bundle.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>(){
        @Override
        public Article createFromParcel(Parcel parcel){
            return new Article(parcel);
        }

        @Override
        public Article[] newArray(int size){
            return new Article[size];
        }
    };
}
