/*
 * Declares the abstract contract for a sticker pack: its name, folder, icon, count and per-index
 * sticker bitmaps and files.
 */
package com.galvevan.tsg.g2;

import android.graphics.Bitmap;

import java.io.File;

public abstract class CustomStickersPack {

    public abstract Bitmap getIconBitmap();
    public abstract Bitmap getStickerBitmap(int i);
    public abstract File getStickerFile(int i);
    public abstract int stickersCount();
    public abstract String name();
    public abstract File folder();

}
