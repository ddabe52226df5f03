/*
 * Runs the real start path with native graphics, so drawing produces actual pixels. The splash's
 * started intent is passed to MainActivity. After the main looper is idled, the decor view is
 * measured, laid out and drawn into a bitmap before the drawer and dock entries are printed.
 */
package vk.sova;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvevan.drawereditor.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user would, under Robolectric: the launcher activity, then the screen its
 * intent opens; saves a PNG of that screen to target/main-screen.png and prints what it lists.
 * Not part of the test run: README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        DarkSplashActivity splash = Robolectric.setupActivity(DarkSplashActivity.class);
        // The splash decides the next screen, and its started intent is reused so MainActivity
        // starts exactly as it would after the splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs the work posted during setup before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out, so it is forced to 720 by
        // 1280 to match the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + main.getClass().getSimpleName() + " (target/main-screen.png)");
        // Every drawer adapter item must be a DrawerItem, or the cast below fails.
        ListAdapter items = ((ListView) main.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            System.out.println("  menu: " + ((DrawerItem) items.getItem(i)).name);
        BottomNavigationView dock = main.findViewById(R.id.bottom_menu);
        for (int i = 0; i < dock.getMenu().size(); i++)
            System.out.println("  dock: " + dock.getMenu().getItem(i).getTitle());
    }
}
