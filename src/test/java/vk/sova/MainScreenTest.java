/*
 * Checks the main screen reached through the real start path: the drawer list with its editor
 * entries, and the bottom dock with per-button counters set through DockUtils. Private fields of
 * the support BottomNavigationView are read by reflection to reach the button views.
 */
package vk.sova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevan.drawereditor.DrawerEditorActivity;
import com.galvevan.drawereditor.DrawerItem;
import com.galvevan.drawereditor.menufragment.MenuFragmentEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vk.sova.mods.dock.DockUtils;
import vk.sova.ytka.util.ReflectionUtil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void splashOpensMainScreenWithDrawerAndDockCounters() {
        DarkSplashActivity splash = Robolectric.setupActivity(DarkSplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must hand over to MainActivity, and its intent is then used to build that
        // activity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.list);
        assertEquals(17, list.getAdapter().getCount());
        BottomNavigationView dock = main.findViewById(R.id.bottom_menu);
        assertEquals(4, dock.getMenu().size());
        // mMenuView and mButtons are private in the support library, so ReflectionUtil reads them.
        // The buttons must be NBottomNavigationItemView instances.
        BottomNavigationMenuView mv = (BottomNavigationMenuView) ReflectionUtil.getObject(dock, "mMenuView");
        BottomNavigationItemView[] buttons = (BottomNavigationItemView[]) ReflectionUtil.getObject(mv, "mButtons");
        assertTrue(buttons[0] instanceof vk.sova.mods.dock.NBottomNavigationItemView);

        // Index 2 is the third dock button. A text makes its counter visible, and null hides it
        // with GONE.
        DockUtils.setCounterText(main, 2, "7");
        TextView counter = counterOf(buttons[2]);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("7", counter.getText().toString());
        DockUtils.setCounterText(main, 2, null);
        assertEquals(View.GONE, counter.getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        DrawerItem camera = (DrawerItem) list.getAdapter().getItem(13);
        // Hiding item 13 means the hidden-items dialog opened from position 15 lists exactly this
        // one entry.
        camera.hidden = true;
        // Positions 14 to 16 are the drawer's last three of 17 entries. They open the editor, the
        // hidden-items dialog and a settings dialog.
        click(list, 14);
        assertEquals(DrawerEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(list, 15);
        ListView hidden = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(1, hidden.getAdapter().getCount());
        assertSame(camera, hidden.getAdapter().getItem(0));

        click(list, 16);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(settings).clickOnItem(0);
        assertEquals(MenuFragmentEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Restores the item; this line is reached only when every assertion above has passed.
        camera.hidden = false;
    }

    private static void click(ListView list, int position) {
        // Passes no view and uses the position as the id. The idle then runs what the click
        // posted, such as starting an activity or showing a dialog.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView counterOf(ViewGroup button) {
        // The counter is taken to be the first TextView child of the button view.
        for (int i = 0; i < button.getChildCount(); i++)
            if (button.getChildAt(i) instanceof TextView)
                return (TextView) button.getChildAt(i);
        throw new AssertionError("no counter");
    }
}
