/*
 * A single in-memory flag decides the theme. The colour fields are public and static, so other
 * classes such as ToolbarHelper read them directly. The view setters do nothing in the light theme
 * and leave the layout's colours in place.
 */
package vk.sova.mods;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vk.sova.ui.recyclerview.CardItemDecoration;

/**
 * The dark theme and the colours it paints with. Each setter changes colours
 * only while the dark theme is on.
 */
public class ThemeMod {
    public static int darkBackgroundColor = 0xFF19191A;
    public static int darkBackgroundSecondaryColor = 0xFF232324;
    public static int darkTextColor = 0xFFE1E3E6;
    public static int darkTextColorSecondary = 0xFF939393;
    public static int darkToolbarColor = 0xFF2C2D2E;

    private static boolean darkTheme;

    public static boolean isDarkThemeEnabled() {
        return darkTheme;
    }

    /** The theme in use; SOVA.App takes it from the pref "darkTheme" at start. */
    public static void setDarkThemeEnabled(boolean enabled) {
        // Only stores the flag; views already drawn keep their colours until they are recreated,
        // as SOVA.refreshViews does.
        darkTheme = enabled;
    }

    /**
     * A view painted here is not reset when the dark theme is turned off; only recreating it
     * restores its colours.
     */
    public static void setDarkBackgroundSec(View v) {
        if (isDarkThemeEnabled())
            v.setBackgroundColor(darkBackgroundSecondaryColor);
    }

    public static void setLighterImageTint(ImageView iv) {
        if (isDarkThemeEnabled())
            iv.setColorFilter(darkTextColorSecondary);
    }

    public static void setLighterTextView(TextView tv) {
        if (isDarkThemeEnabled())
            tv.setTextColor(darkTextColor);
    }

    public static void darkRCID(CardItemDecoration cid) {
        if (isDarkThemeEnabled())
            cid.setCardColor(darkBackgroundSecondaryColor);
    }

    public static class ThemedProgressDialog extends ProgressDialog {
        public ThemedProgressDialog(Context context) {
            // The dialog style is fixed at construction, so a later theme switch does not change
            // an open dialog.
            super(context, isDarkThemeEnabled() ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
    }
}
