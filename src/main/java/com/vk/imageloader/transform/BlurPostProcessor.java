package com.vk.imageloader.transform;

import android.graphics.Bitmap;

/** Blurs a loaded bitmap: shrunk to an eighth with filtering, then stretched back. */
public class BlurPostProcessor {
    public Bitmap process(Bitmap src) {
        // Example: 400x300 shrinks to 50x37, then stretches back; Math.max(1, …) keeps images
        // under 8 pixels from reaching size 0.
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / 8), Math.max(1, src.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
    }
}
