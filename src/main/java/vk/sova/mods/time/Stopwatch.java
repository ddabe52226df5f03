/*
 * Times named sections: startTracking stores the current millisecond time in a shared static map
 * keyed by name, and stopTracking removes that entry and logs start, stop and elapsed
 * milliseconds.
 */
package vk.sova.mods.time;

import android.util.Log;

import java.util.HashMap;

public class Stopwatch {
    private static HashMap<String, Long> map = new HashMap<>();

    public static void startTracking(String name){
        long millis = System.currentTimeMillis();
        map.put(name, millis);
        Log.d("sova-stopwatch", "Started tracking " + name + ", start: " + millis);
    }

    public static void stopTracking(String name){
        long start = map.remove(name), stop = System.currentTimeMillis();
        Log.d("sova-stopwatch", "Stopped tracking " + name + ", start: " + start + "ms, stop: " + stop + "ms, consumed: " + (stop-start) + "ms");
    }

}
