/*
 * Holds the catalogue of items the bottom dock can show and the dock's current order, and builds
 * the dock from them. Both collections are static, so every instance shares them. Static
 * initialisers run in textual order, so the static block fills bottomMenuItemsMap before
 * currentBottomMenuItems reads from it. buildDock reaches into the BottomNavigationView's private
 * menu view and item pool by reflection, then rebuilds the menu, so bottom_menu must be set before
 * it is called.
 */
package vk.sova.ui.navigation;

import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.util.Pools;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vk.sova.R;
import vk.sova.mods.dock.NBottomNavigationItemView;
import vk.sova.ytka.util.ReflectionUtil;

/**
 * A screen with the dock: bottom_menu holds the BottomNavigationView R.id.bottom_menu, whose tabs
 * are the items of currentBottomMenuItems.
 */
public class NavigationDelegateActivity extends AppCompatActivity {
    public View bottom_menu;

    /** The items the dock can hold, keyed by the codes MenuFragmentCustomizer's dockMap gives drawer ids. */
    public static final Map<Integer, CustomBottomMenuItem> bottomMenuItemsMap = new LinkedHashMap<>();
    static {
        // The arguments are code, drawer id, title and icon. Codes 4 and 12 are absent, so get
        // returns null for them.
        put(0, 1, R.string.newsfeed, R.drawable.ic_menu_newsfeed);
        put(1, 5, R.string.menu_groups, R.drawable.ic_menu_communities);
        put(2, 3, R.string.messages, R.drawable.ic_menu_messages);
        put(3, 2, R.string.feedback, R.drawable.ic_menu_feedback);
        put(5, 7, R.string.videos, R.drawable.ic_menu_videos);
        put(6, 9, R.string.games, R.drawable.ic_menu_games);
        put(7, 10, R.string.bookmarks, R.drawable.ic_menu_bookmarks);
        put(8, 12, R.string.docs, R.drawable.market_24);
        put(9, 4, R.string.friends, R.drawable.ic_menu_friends);
        put(10, 6, R.string.photos, R.drawable.ic_menu_photos);
        put(11, 8, R.string.music, R.drawable.ic_menu_music);
        put(13, 11, R.string.search, R.drawable.ic_menu_search);
    }

    /** The items the dock shows, in order. */
    public static final List<CustomBottomMenuItem> currentBottomMenuItems = new ArrayList<>(Arrays.asList(
            bottomMenuItemsMap.get(0), bottomMenuItemsMap.get(2), bottomMenuItemsMap.get(9), bottomMenuItemsMap.get(3)));

    private static void put(int code, int drawerId, int title, int icon) {
        // A repeated code replaces the earlier item, while the LinkedHashMap keeps the code's
        // first insertion position.
        bottomMenuItemsMap.put(code, new CustomBottomMenuItem(drawerId, title, icon));
    }

    /** Fills the dock with currentBottomMenuItems, built of NBottomNavigationItemView buttons. */
    @SuppressWarnings("unchecked")
    protected BottomNavigationView buildDock() {
        BottomNavigationView dock = bottom_menu.findViewById(R.id.bottom_menu);
        // mMenuView is a private field of BottomNavigationView, and ReflectionUtil throws a
        // RuntimeException if it is absent.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) ReflectionUtil.getObject(dock, "mMenuView");
        // The menu view takes its buttons from this pool and returns them to it on every rebuild.
        Pools.Pool<Object> pool = (Pools.Pool<Object>) ReflectionUtil.getObject(menuView, "mItemPool");
        // One NBottomNavigationItemView per dock item is released into the pool, so the menu view
        // can take these instead of creating its own buttons.
        for (int i = 0; i < currentBottomMenuItems.size(); i++)
            pool.release(new NBottomNavigationItemView(this));
        Menu menu = dock.getMenu();
        // Clearing first keeps repeated calls from adding duplicate items. Each menu item's id is
        // the drawer id, not the map code.
        menu.clear();
        for (CustomBottomMenuItem item : currentBottomMenuItems)
            menu.add(Menu.NONE, item.drawerId, Menu.NONE, item.title).setIcon(item.icon);
        return dock;
    }

    public static class CustomBottomMenuItem {
        public final int drawerId, title, icon;

        public CustomBottomMenuItem(int drawerId, int title, int icon) {
            this.drawerId = drawerId;
            this.title = title;
            this.icon = icon;
        }
    }
}
