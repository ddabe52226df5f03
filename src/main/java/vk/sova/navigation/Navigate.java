/*
 * Starts the shared wrapper activity, passing the fragment's class name and its arguments as
 * extras for the wrapper to build and show.
 */
package vk.sova.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import vk.sova.FragmentWrapperActivity;

public class Navigate {
    /** Opens the fragment with its arguments in a FragmentWrapperActivity. */
    public static void to(Class<?> fragment, Bundle args, Context c) {
        Intent intent = new Intent(c, FragmentWrapperActivity.class)
                .putExtra(FragmentWrapperActivity.EXTRA_CLASS, fragment.getName())
                .putExtra(FragmentWrapperActivity.EXTRA_ARGS, args);
        // A context that is not an activity, such as the Application, cannot start an activity
        // outside a new task; without this flag, startActivity would throw.
        if (!(c instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }
}
