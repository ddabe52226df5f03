package vk.sova.data.orm;

/** A sticker pack of the sticker keyboard, as pages are told to reload for it. */
public class StickerStockItem {
}
