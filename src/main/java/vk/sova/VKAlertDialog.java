package vk.sova;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Subclasses the platform AlertDialog.Builder without adding behaviour, so it builds the same
 * dialogs.
 */
public class VKAlertDialog {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
