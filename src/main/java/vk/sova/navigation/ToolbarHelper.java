/*
 * Every screen calls this when its toolbar view is made.
 */
package vk.sova.navigation;

import android.graphics.Color;
import android.support.v7.widget.Toolbar;

import vk.sova.R;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;

/** The styling every screen's toolbar shares. */
public class ToolbarHelper {
    public static void onViewCreated(Toolbar toolbar) {
        toolbar.setTitleTextColor(Color.WHITE);
        // The colour is chosen at call time, so a toolbar keeps it until its screen is recreated.
        toolbar.setBackgroundColor(ThemeMod.isDarkThemeEnabled() ? ThemeMod.darkToolbarColor : SOVA.getColor(R.color.brand_primary));
    }
}
