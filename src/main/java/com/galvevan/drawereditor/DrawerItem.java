/*
 * One drawer entry: a numeric id, a display name, an icon resource and two visibility flags.
 * fromId is the one place that maps an id to a name and icon; ids 0 to 16 each have a fixed entry,
 * and any other id gets a placeholder name ending in the id. Only the id and the hidden flag are
 * stored, so on load the name and icon are rebuilt from the id with the current resources. copy
 * gives an editor a separate object to change.
 */
package com.galvevan.drawereditor;

import android.content.Context;

import vk.sova.R;

public class DrawerItem
{
    /**
     * Count of ids with their own case in fromId, 0 through 16; the default list builds one item
     * for each id below it.
     */
    public static final int TOTAL_ITEMS_COUNT = 17;

    public int id;
    public String name;
    public int iconRes;
    /**
     * Items start shown; a loaded entry overrides this with its stored flag.
     */
    public boolean hidden = false;
    /**
     * Only fromId case 12 sets this to false, which removes the switch from that item's row in the
     * editor.
     */
    public boolean canBeHidden = true;

    public DrawerItem(int id, String name, int iconRes)
    {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }

    /**
     * A separate item with the same fields, so that an editor's changes leave this one as it is.
     */
    public DrawerItem copy()
    {
        DrawerItem copy = new DrawerItem(id, name, iconRes);
        copy.hidden = hidden;
        copy.canBeHidden = canBeHidden;
        return copy;
    }

    /**
     * Makes a new item on each call, with its name read from the context's string resources.
     */
    public static DrawerItem fromId(Context c, int id)
    {
        DrawerItem item;
        switch (id)
        {
            case 0:
                item = new DrawerItem(id, c.getString(R.string.drawer_item_switch_account), R.drawable.ic_settings_account);
                break;
            case 1:
                item = new DrawerItem(id, c.getString(R.string.newsfeed), R.drawable.ic_menu_newsfeed);
                break;
            case 2:
                item = new DrawerItem(id, c.getString(R.string.feedback), R.drawable.ic_menu_feedback);
                break;
            case 3:
                item = new DrawerItem(id, c.getString(R.string.messages), R.drawable.ic_menu_messages);
                break;
            case 4:
                item = new DrawerItem(id, c.getString(R.string.friends), R.drawable.ic_menu_friends);
                break;
            case 5:
                item = new DrawerItem(id, c.getString(R.string.menu_groups), R.drawable.ic_menu_communities);
                break;
            case 6:
                item = new DrawerItem(id, c.getString(R.string.photos), R.drawable.ic_menu_photos);
                break;
            case 7:
                item = new DrawerItem(id, c.getString(R.string.videos), R.drawable.ic_menu_videos);
                break;
            case 8:
                item = new DrawerItem(id, c.getString(R.string.music), R.drawable.ic_menu_music);
                break;
            case 9:
                item = new DrawerItem(id, c.getString(R.string.games), R.drawable.ic_menu_games);
                break;
            case 10:
                item = new DrawerItem(id, c.getString(R.string.bookmarks), R.drawable.ic_menu_bookmarks);
                break;
            case 11:
                item = new DrawerItem(id, c.getString(R.string.search), R.drawable.ic_menu_search);
                break;
            case 12:
                item = new DrawerItem(id, c.getString(R.string.menu_settings), R.drawable.ic_menu_settings);
                item.canBeHidden = false;
                break;
            case 13:
                item = new DrawerItem(id, c.getString(R.string.drawer_item_camera), R.drawable.ic_menu_camera);
                break;
            case 14:
                item = new DrawerItem(id, c.getString(R.string.drawer_editor_edit_customization), R.drawable.ic_ab_write);
                break;
            case 15:
                item = new DrawerItem(id, c.getString(R.string.drawer_editor_hidden_items), R.drawable.design_ic_visibility_off);
                break;
            case 16:
                item = new DrawerItem(id, c.getString(R.string.drawer_item_sova_settings), R.drawable.ic_menu_sova);
                break;
            default:
                // Any other id, for example 20, gets the fixed placeholder prefix with " 20" after
                // it and the same icon as id 16.
                item = new DrawerItem(id, "???????????? " + id, R.drawable.ic_menu_sova);
        }
        return item;
    }
}
