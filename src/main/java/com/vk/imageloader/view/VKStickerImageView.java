/*
 * A plain VKImageView with only the single-context constructor, so it can't be inflated from XML.
 */
package com.vk.imageloader.view;

import android.content.Context;

/** The image view of a sticker. */
public class VKStickerImageView extends VKImageView {
    public VKStickerImageView(Context context) {
        super(context);
    }
}
