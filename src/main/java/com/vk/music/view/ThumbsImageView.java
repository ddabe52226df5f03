/*
 * An image view for a track cover that either loads a url or clears its image.
 */
package com.vk.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.vk.imageloader.view.VKImageView;

/** A track's cover in a list row. */
public class ThumbsImageView extends VKImageView {
    public ThumbsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the cover, or clears it when the track has none. */
    public void setThumb(String url) {
        // A null controller clears the view, so it shows no image rather than whatever it held
        // before.
        if (url == null)
            setController(null);
        else
            load(url);
    }
}
