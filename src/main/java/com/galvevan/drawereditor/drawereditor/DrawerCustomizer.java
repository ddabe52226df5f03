/*
 * Saves and loads the user's drawer order and visibility in one text file in the app's files
 * directory, and keeps the last list in memory. getCustomization reads the file once, building
 * each DrawerItem from its stored id and hidden flag, and falls back to all items in id order when
 * the file is missing or cannot be parsed. saveCustomization writes the list and makes it the
 * cached one, so later reads return it without touching the file. A shared instance is handed out
 * by getInstance.
 */
package com.galvevan.drawereditor.drawereditor;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class DrawerCustomizer {

    private static DrawerCustomizer instance;

    private Context c;
    private File customizationFile;
    
    private ArrayList<DrawerItem> currentCustomization;

    private static final String TAG = "DrawerCustomizer";

    public static DrawerCustomizer getInstance(Context c){
        // The constructor stores itself in instance, so only the first call creates an object and
        // later calls reuse it.
        return instance==null ? new DrawerCustomizer(c) : instance;
    }

    private DrawerCustomizer(Context c){
        // Keeping the application context avoids holding on to whatever context the first caller
        // passed.
        this.c = c.getApplicationContext();
        customizationFile = new File(c.getFilesDir(),"drawer_customization");

        instance = this;

    }
    
    public boolean saveCustomization(ArrayList<DrawerItem> customization){
        Log.d(TAG,"Persisting Drawer Customization");
        StringBuilder serializedCustomization = new StringBuilder();
        
        // Format: comma-separated "<visible flag>_<id>" entries, flag 0 meaning hidden
        for(int i = 0; i < customization.size(); i ++){
            DrawerItem item = customization.get(i);
            // E.g. hidden item 3 followed by shown item 12 gives 0_3,1_12.
            serializedCustomization.append(item.hidden ? 0 : 1).append("_").append(item.id);

            if (i < customization.size()-1)
                serializedCustomization.append(",");

        }
        
        // Passing false truncates the file, so the old order is replaced rather than appended to.
        try(FileWriter writer = new FileWriter(customizationFile,false)){
            
            writer.write(serializedCustomization.toString());
            writer.flush();
            // The cache changes only after a successful write, so a failed save leaves the
            // previous list in memory.
            currentCustomization = customization;
            
            Log.d(TAG,"Drawer Customization has been successfully persisted");
            
            return true;
        }catch (Exception e){
            Log.e(TAG,"Unable to persist Drawer Customization");
            e.printStackTrace();
            return false;
        }
    }
    
    public ArrayList<DrawerItem> getCustomization(){
        
        // The same list object is returned on every call, so edits made by callers change the
        // cache too.
        if (currentCustomization != null)
            return currentCustomization;
        
        Log.d(TAG,"Loading Drawer Customization");
        
        currentCustomization = new ArrayList<>();
        
        if (!customizationFile.exists()){
            addDefaultItems();
            return currentCustomization;
        }
        
        try(BufferedReader reader = new BufferedReader(new FileReader(customizationFile))){
            // The whole list sits on a single line; an empty file makes readLine return null,
            // which lands in the catch block.
            String serializedCustomization = reader.readLine();
            String[] rawItems = serializedCustomization.split(",");

            for (String rawItem : rawItems){
                // The first character is the flag and the id starts after the underscore at index
                // 2, so 1_12 gives shown id 12; an entry too short or without digits there throws
                // and the defaults are used.
                boolean hidden = rawItem.substring(0,1).equals("0");
                int id = Integer.parseInt(rawItem.substring(2,rawItem.length()));
                DrawerItem item = DrawerItem.fromId(c,id);
                item.hidden = hidden;
                currentCustomization.add(item);
            }

            Log.d(TAG,"Drawer Customization has been successfully loaded");

        }catch (Exception e){
            Log.e(TAG,"Unable to load Drawer Customization",e);
            // An unreadable file gives the default list, as a missing one does.
            currentCustomization.clear();
            addDefaultItems();
        }
        
        return currentCustomization;
    }

    private void addDefaultItems(){
        // Ids 0 through TOTAL_ITEMS_COUNT-1, in order and all shown.
        for (int i = 0; i < DrawerItem.TOTAL_ITEMS_COUNT; i++) currentCustomization.add(DrawerItem.fromId(c,i));
    }

}
