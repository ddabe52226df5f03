package com.vk.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

/** The image view of a sticker. */
public class VKStickerImageView extends VKImageView {
    public VKStickerImageView(Context context) {
        super(context);
    }

    public VKStickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
