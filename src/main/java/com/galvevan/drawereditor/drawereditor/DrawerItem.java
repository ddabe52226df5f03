/*
 * Describes one drawer entry: a numeric id, its display name and icon resource, and flags for
 * whether it is hidden and whether the user may hide it. fromId maps a stored id to a built item,
 * reading its name from the given context's string resources, and is used both for the default
 * list and when loading saved ids.
 */
package com.galvevan.drawereditor.drawereditor;

import android.content.Context;

import vk.sova.R;

public class DrawerItem{
        public int id;
        public String name;
        public int iconRes;
        /**
         * New items start shown and hideable; loading then sets hidden from the saved flag.
         */
        public boolean hidden = false;
        public boolean canBeHidden = true;
        /**
         * Ids 0 to 16 have their own entries in fromId; this count sets how many default items are
         * created.
         */
        public static final int TOTAL_ITEMS_COUNT = 17;

        public DrawerItem(int id, String name, int iconRes) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
        }
        
        public static DrawerItem fromId(Context c, int id){
            DrawerItem item;

            switch (id){
                case 0: item = new DrawerItem(id,c.getString(R.string.my_account), R.drawable.ic_settings_account); break;
                case 1: item = new DrawerItem(id,c.getString(R.string.newsfeed), R.drawable.ic_menu_news); break;
                case 2: item = new DrawerItem(id,c.getString(R.string.feedback), R.drawable.ic_menu_feedback); break;
                case 3: item = new DrawerItem(id,c.getString(R.string.messages), R.drawable.ic_menu_messages); break;
                case 4: item = new DrawerItem(id,c.getString(R.string.friends), R.drawable.ic_menu_friends); break;
                case 5: item = new DrawerItem(id,c.getString(R.string.menu_groups), R.drawable.ic_menu_communities); break;
                case 6: item = new DrawerItem(id,c.getString(R.string.photos), R.drawable.ic_menu_photos); break;
                case 7: item = new DrawerItem(id,c.getString(R.string.videos), R.drawable.ic_menu_videos); break;
                case 8: item = new DrawerItem(id,c.getString(R.string.music), R.drawable.ic_menu_music); break;
                case 9: item = new DrawerItem(id,c.getString(R.string.games), R.drawable.ic_menu_games); break;
                case 10: item = new DrawerItem(id,c.getString(R.string.bookmarks), R.drawable.ic_menu_bookmarks); break;
                case 11: item = new DrawerItem(id,c.getString(R.string.search), R.drawable.ic_menu_search); break;
                // Settings is the only item that cannot be hidden, so the adapter shows no switch
                // for it.
                case 12: item = new DrawerItem(id,c.getString(R.string.menu_settings), R.drawable.ic_menu_settings); item.canBeHidden = false; break;
                case 13: item = new DrawerItem(id,c.getString(R.string.support),R.drawable.ic_menu_help); break;
                case 14: item = new DrawerItem(id,c.getString(R.string.changelog),R.drawable.ic_ab_write); break;
                case 15: item = new DrawerItem(id,c.getString(R.string.vk_section_stails),R.drawable.design_ic_visibility_off); break;
                case 16: item = new DrawerItem(id,c.getString(R.string.logout),R.drawable.ic_menu_logout); break;
                // Any other id still yields an item, named with a fixed prefix followed by the id
                // and given the logout icon, so an unknown saved id doesn't stop loading.
                default: item = new DrawerItem(id,"???????????? "+id,R.drawable.ic_menu_logout); break;
            }
            
            return item;
        }

}
