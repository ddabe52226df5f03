/*
 * Sets the counter text on one bottom-navigation button. It reads the support library's private
 * mMenuView and mButtons fields through reflection, then casts the chosen button to
 * NBottomNavigationItemView.
 */
package vk.sova.mods.dock;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;

import vk.sova.Log;
import vk.sova.R;
import vk.sova.ui.navigation.NavigationDelegateActivity;
import vk.sova.ytka.util.ReflectionUtil;

public class DockUtils {
    public static void setCounterText(NavigationDelegateActivity activity, int position, String text) {
        Log.d("sova", "updating bottom tickers, setcountertext "+position+" | "+((text==null) ? "<null>" : text));
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) ReflectionUtil.getObject(
                activity.bottom_menu.findViewById(R.id.bottom_menu), "mMenuView");
        BottomNavigationItemView[] buttons = (BottomNavigationItemView[]) ReflectionUtil.getObject(menuView, "mButtons");
        // position indexes the button array directly. A position out of range throws, and so does
        // a button of any other type, because the cast fails.
        NBottomNavigationItemView button = (NBottomNavigationItemView) buttons[position];
        button.setCounterText(text);
    }
}
