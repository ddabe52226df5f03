/*
 * One shared instance keeps a flat list of sticker files drawn from the service's active packs,
 * and rebuilds it only when those packs change.
 */
package vk.sova.stickers;

import com.galvevan.tsg.g2.TelegramStickersPack;
import com.galvevan.tsg.g2.TelegramStickersService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vk.sova.mods.SOVA;

/**
 * The sticker keyboard's shared state: the stickers its auto-suggest offers, taken from the
 * active packs.
 */
public class Stickers {
    private static final Stickers instance = new Stickers();
    private final List<File> autoSuggestDictionary = new ArrayList<>();
    private List<TelegramStickersPack> dictionaryPacks;

    public static Stickers get() {
        return instance;
    }

    /** Rebuilds the dictionary when the active packs are not the ones it was built from, or when forced. */
    public void reloadAutoSuggestDictionaryIfNeeded(boolean force) {
        List<TelegramStickersPack> active = TelegramStickersService.getInstance(SOVA.instance).getActivePacksListReference();
        // dictionaryPacks is null before the first build, so the first call always builds; after
        // that, equal packs in the same order skip the work.
        if (!force && active.equals(dictionaryPacks))
            return;
        // Stored as a copy, so later changes to the service's list are caught by the next
        // comparison instead of already showing here.
        dictionaryPacks = new ArrayList<>(active);
        autoSuggestDictionary.clear();
        for (TelegramStickersPack pack : dictionaryPacks)
            for (int i = 0; i < pack.stickersCount(); i++)
                autoSuggestDictionary.add(pack.getStickerFile(i));
    }
}
