/*
 * Keeps the drawer's item order and visibility in memory and in a one-line file in the app's files
 * directory. getCustomization reads the file on the first call and caches the result; if the file
 * is missing or fails to parse, it builds every known id in order, all shown. saveCustomization
 * writes the list and, on success, makes that list the cache, so both methods share one cached
 * list.
 */
package com.galvevan.drawereditor;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class DrawerCustomizer
{
    private static final String TAG = "DrawerCustomizer";

    /**
     * Application context, so the singleton keeps no activity alive.
     */
    private Context c;
    private File customizationFile;
    private ArrayList<DrawerItem> currentCustomization;
    private static DrawerCustomizer instance;

    /**
     * The constructor stores itself in instance, so only the first call creates an object; later
     * calls, with any context, return that one.
     */
    public static DrawerCustomizer getInstance(Context c)
    {
        return instance == null ? new DrawerCustomizer(c) : instance;
    }

    private DrawerCustomizer(Context c)
    {
        this.c = c.getApplicationContext();
        customizationFile = new File(c.getFilesDir(), "drawer_customization");
        instance = this;
    }

    public boolean saveCustomization(ArrayList<DrawerItem> drawerItems)
    {
        try
        {
            Log.d(TAG, "Persisting Drawer Customization");

            StringBuilder serializedDrawerCustomization = new StringBuilder();
            for (int i = 0; i < drawerItems.size(); i++)
            {
                DrawerItem item = drawerItems.get(i);
                // Hidden is written as 0 and shown as 1. A hidden id 3 followed by a shown id 5
                // gives "0_3,1_5".
                serializedDrawerCustomization.append(item.hidden?0:1);
                serializedDrawerCustomization.append("_");
                serializedDrawerCustomization.append(item.id);
                if (i < drawerItems.size() - 1) serializedDrawerCustomization.append(",");
            }

            // Append is off, so each save replaces the whole file.
            try (FileWriter writer = new FileWriter(customizationFile, false))
            {
                writer.write(serializedDrawerCustomization.toString());
                writer.flush();
                // The cache becomes the caller's own list, so later changes to that list show
                // through getCustomization.
                currentCustomization = drawerItems;
                Log.d(TAG, "Drawer Customization has been successfully persisted");
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Unable to persist Drawer Customization");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public ArrayList<DrawerItem> getCustomization()
    {
        if (currentCustomization == null)
        {
            Log.d(TAG, "Loading Drawer Customization");
            currentCustomization = new ArrayList<>();
            if (!customizationFile.exists())
            {
                addDefaultItems();

                return currentCustomization;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(customizationFile)))
            {
                // The whole customization is the first line. In each entry, char 0 is the flag,
                // char 1 is the separator and the rest is the id, so "0_12" means id 12, hidden.
                // On any exception, the default list replaces what was parsed so far.
                for (String s : reader.readLine().split(","))
                {
                    boolean hidden = s.substring(0, 1).equals("0");
                    int id = Integer.parseInt(s.substring(2, s.length()));
                    // An unknown id still yields an item, through the fallback case in fromId, so
                    // that entry is kept.
                    DrawerItem item = DrawerItem.fromId(c, id);
                    item.hidden = hidden;
                    currentCustomization.add(item);
                }
                Log.d(TAG, "Drawer Customization has been successfully loaded");
            } catch (Exception e)
            {
                Log.e(TAG, "Unable to load Drawer Customization", e);
                currentCustomization.clear();
                addDefaultItems();
            }
        }
        return currentCustomization;
    }

    /**
     * Adds ids 0 up to TOTAL_ITEMS_COUNT - 1 in order, each with the default flags, so all are
     * shown.
     */
    private void addDefaultItems()
    {
        for (int i = 0; i < DrawerItem.TOTAL_ITEMS_COUNT; i++)
            currentCustomization.add(DrawerItem.fromId(c, i));
    }
}
