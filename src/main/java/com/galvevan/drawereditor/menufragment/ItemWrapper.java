/*
 * Resolves drawer item ids to DrawerItem objects: id 12 gets one shared documents item, and every
 * other id is passed to DrawerItem.fromId.
 */
package com.galvevan.drawereditor.menufragment;

import android.content.Context;

import com.galvevan.drawereditor.DrawerItem;

import vk.sova.R;
import vk.sova.mods.SOVA;

public class ItemWrapper {
    private static DrawerItem documents = new DrawerItem(12, SOVA.getString(R.string.docs), R.drawable.market_24);

    public static DrawerItem fromId(Context c, int id) {
        switch (id) {
            case 12:
                return documents;
            default:
                return DrawerItem.fromId(c, id);
        }
    }
}
