/*
 * Keeps the user's drawer order and hidden flags as one comma-separated line in the app's files
 * directory. One instance is built on first use and then reused, and it caches the list after a
 * load or a successful save. Loading reads the file, or falls back to every item id in order. Both
 * paths drop items whose bottom-menu counterpart is currently shown, using dockMap and the
 * navigation activity's static bottom-menu tables.
 */
package com.galvevan.drawereditor.menufragment;

import android.content.Context;
import android.util.Log;

import com.galvevan.drawereditor.DrawerItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vk.sova.ui.navigation.NavigationDelegateActivity;

public class MenuFragmentCustomizer {
    private static final String TAG = "DrawerCustomizer";
    private static MenuFragmentCustomizer instance;

    private Context c;
    private File customizationFile;

    /**
     * Maps a drawer item id to a bottom-menu key; ids absent here, such as 0, are never treated as
     * docked.
     */
    HashMap<Integer, Integer> dockMap = new HashMap<>();

    private ArrayList<DrawerItem> currentCustomization;

    /**
     * The constructor stores itself in instance, so only the first call builds one and later calls
     * ignore their context.
     */
    public static MenuFragmentCustomizer getInstance(Context c) {
        return instance == null ? new MenuFragmentCustomizer(c) : instance;
    }

    private MenuFragmentCustomizer(Context c) {
        //Maps drawer item ids to the keys of the bottom menu items
        dockMap.put(1, 0);
        dockMap.put(2, 3);
        dockMap.put(3, 2);
        dockMap.put(4, 9);
        dockMap.put(5, 1);
        dockMap.put(6, 10);
        dockMap.put(7, 5);
        dockMap.put(8, 11);
        dockMap.put(9, 6);
        dockMap.put(10, 7);
        dockMap.put(11, 13);
        dockMap.put(12, 8);
        this.c = c.getApplicationContext();
        customizationFile = new File(c.getFilesDir(), "mf_customization");
        instance = this;
    }

    /**
     * Writes whatever list it is given, including docked items, and makes that list the cache;
     * returns false and leaves the cache unchanged when writing fails.
     */
    public boolean saveCustomization(ArrayList<DrawerItem> drawerItems) {
        try {
            Log.d(TAG, "Persisting Drawer Customization");

            StringBuilder serializedDrawerCustomization = new StringBuilder();

            for(int i=0; i<drawerItems.size(); i++) {
                DrawerItem item = drawerItems.get(i);

                // Each item becomes flag_id, with 0 for hidden and 1 for shown, so a shown id 5
                // then a hidden id 3 give 1_5,0_3.
                serializedDrawerCustomization.append(item.hidden?0:1).append("_").append(item.id);

                if(i < (drawerItems.size()-1))
                    serializedDrawerCustomization.append(",");
            }


            try (FileWriter writer = new FileWriter(customizationFile, false)) {
                writer.write(serializedDrawerCustomization.toString());
                writer.flush();
                currentCustomization = drawerItems;
                Log.d(TAG, "Drawer Customization has been successfully persisted");
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to persist Drawer Customization");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the drawer id has a dock key and the bottom-menu entry stored under that key is in
     * the current bottom menu; for example, id 2 is checked against key 3.
     */
    private boolean dockContains(int id) {
        if(dockMap.containsKey(id)) {
            int code = dockMap.get(id);
            for (Map.Entry<Integer, NavigationDelegateActivity.CustomBottomMenuItem> e : NavigationDelegateActivity.bottomMenuItemsMap.entrySet()) {
                if (NavigationDelegateActivity.currentBottomMenuItems.contains(e.getValue()) && code == e.getKey())
                    return true;
            }
        }
        return false;
    }

    public ArrayList<DrawerItem> getCustomization() {

        if(currentCustomization == null) {
            Log.d(TAG, "Loading Drawer Customization");

            currentCustomization = new ArrayList<>();

            if (!customizationFile.exists()) {
                addDefaultItems();
                return currentCustomization;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(customizationFile))) {
                // An empty file makes readLine return null. On any exception the default list
                // replaces the partly filled one.
                String[] serializedDrawerCustomizationItems = reader.readLine().split(",");

                for (String item : serializedDrawerCustomizationItems) {
                    // Parsing assumes a one-character flag and a one-character separator, so 0_3
                    // gives hidden true and id 3.
                    boolean hideState = item.substring(0, 1).equals("0");
                    int customizationItemId = Integer.parseInt(item.substring(2, item.length()));

                    // For id 12 this is the shared documents item, so setting hidden changes that
                    // single instance for every caller.
                    DrawerItem drawerItem = ItemWrapper.fromId(c, customizationItemId);
                    drawerItem.hidden = hideState;

                    // Items shown in the bottom menu are left out of the drawer list, though their
                    // entries stay in the file until the next save.
                    if (!dockContains(customizationItemId))
                        currentCustomization.add(drawerItem);
                }

                Log.d(TAG, "Drawer Customization has been successfully loaded");
            } catch (Exception e) {
                Log.e(TAG, "Unable to load Drawer Customization", e);
                currentCustomization.clear();
                addDefaultItems();
            }
        }

        return currentCustomization;
    }

    /**
     * Adds ids from 0 up to TOTAL_ITEMS_COUNT minus one in order, skipping docked ones; callers
     * have already created or emptied the list.
     */
    private void addDefaultItems() {
        for (int i = 0; i < DrawerItem.TOTAL_ITEMS_COUNT; i++) {
            if (!dockContains(i)) currentCustomization.add(ItemWrapper.fromId(c, i));
        }
    }

}
