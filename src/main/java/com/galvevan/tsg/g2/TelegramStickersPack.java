/*
 * Maps a sticker index to a numbered PNG in the pack's folder and decodes it, optionally scaled,
 * with the first sticker doubling as the pack icon. The service fills the public fields and
 * updates title and stickersCount in place after a download finishes.
 */
package com.galvevan.tsg.g2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Locale;

/**
 * A downloaded Telegram sticker set: a folder holding its stickers as 001.png, 002.png, …
 */
public class TelegramStickersPack extends CustomStickersPack {

    public String title;
    public boolean enabled;
    /**
     * The service sets this to the number of consecutive files from 001.png with no gap, so valid
     * indices run from 0 to stickersCount - 1.
     */
    public int stickersCount;
    public File folder;

    public TelegramStickersPack(File folder, String title, int stickersCount, boolean enabled) {
        this.folder = folder;
        this.title = title;
        this.stickersCount = stickersCount;
        this.enabled = enabled;
    }

    @Override
    public int stickersCount() {
        return stickersCount;
    }

    @Override
    public File folder() {
        return folder;
    }

    @Override
    public String name() {
        return folder.getName();
    }

    @Override
    public Bitmap getIconBitmap() {
        return getStickerBitmap(0);
    }

    public Bitmap getIcon(int size) {
        return getStickerBitmap(0, size);
    }

    @Override
    public Bitmap getStickerBitmap(int i) {
        // Null when the file is missing or can't be decoded, as BitmapFactory.decodeFile returns.
        return BitmapFactory.decodeFile(getStickerFile(i).getAbsolutePath());
    }

    /** The sticker scaled so that its longer side is size pixels. */
    public Bitmap getStickerBitmap(int index, int size) {
        Bitmap bm = getStickerBitmap(index);
        if (bm == null)
            return null;
        // Example: a 512x256 sticker with size 128 gives scale 0.25 and a 128x64 result;
        // Math.max(1, …) keeps a very thin side from rounding to 0 pixels.
        float scale = (float) size / Math.max(bm.getWidth(), bm.getHeight());
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)), Math.max(1, Math.round(bm.getHeight() * scale)), true);
    }

    @Override
    public File getStickerFile(int i) {
        // Index 0 maps to 001.png, and Locale.US keeps the digits ASCII whatever the device locale
        // is; index 998 is 999.png and 999 becomes 1000.png.
        return new File(folder, String.format(Locale.US, "%03d.png", i + 1));
    }

}
