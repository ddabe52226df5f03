/*
 * Holds a photo as a list of sized images, filled from the API's JSON or from its own serialized
 * string. getImageByWidth picks one image for a display width. serializeImages and
 * deserializeImages round-trip the list as a JSON array of four-element arrays.
 */
package vk.sova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An API photo: its sizes, each an image with its url and width.
 */
public class Photo {
    /**
     * Kept in input order, which only matters between images of equal width.
     */
    public final ArrayList<Image> sizes = new ArrayList<>();

    public Photo() {
    }

    public Photo(JSONObject o) throws JSONException {
        // "sizes" and each entry's "url" are required and throw JSONException when missing; type,
        // width and height default to "" and 0.
        JSONArray arr = o.getJSONArray("sizes");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject s = arr.getJSONObject(i);
            sizes.add(new Image(s.optString("type"), s.getString("url"), s.optInt("width"), s.optInt("height")));
        }
    }

    /**
     * The smallest image at least this wide, else the largest; an image without url when there
     * are no sizes.
     */
    public Image getImageByWidth(int width) {
        Image best = null, largest = null;
        for (Image img : sizes) {
            // Example: widths 130, 604 and 807 with 500 asked give 604; with 1000 asked, none
            // qualifies and 807 is returned. Among equal widths, the first one seen wins.
            if (img.width >= width && (best == null || img.width < best.width))
                best = img;
            if (largest == null || img.width > largest.width)
                largest = img;
        }
        if (best != null)
            return best;
        // The empty image has a null url and zero size, so callers get an image whose url is null
        // rather than no image at all.
        return largest != null ? largest : new Image(null, null, 0, 0);
    }

    /** The sizes as one string, read back by deserializeImages. */
    public String serializeImages() {
        JSONArray arr = new JSONArray();
        for (Image img : sizes)
            arr.put(new JSONArray().put(img.type).put(img.url).put(img.width).put(img.height));
        return arr.toString();
    }

    public void deserializeImages(String s) {
        // The list is cleared first, so the string replaces it. On a parse error, the images read
        // before the bad entry stay and the error is only logged.
        sizes.clear();
        try {
            JSONArray arr = new JSONArray(s);
            for (int i = 0; i < arr.length(); i++) {
                JSONArray img = arr.getJSONArray(i);
                sizes.add(new Image(img.optString(0), img.getString(1), img.getInt(2), img.getInt(3)));
            }
        } catch (JSONException e) {
            Log.e("sova", "bad photo sizes " + s, e);
        }
    }

    public static class Image {
        public final String type, url;
        public final int width, height;

        public Image(String type, String url, int width, int height) {
            this.type = type;
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
