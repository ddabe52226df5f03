/*
 * Forwards tagged debug and error messages unchanged to android.util.Log.
 */
package vk.sova;

/** The app's log, over android.util.Log. */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * The throwable is passed through, so its stack trace is logged with the message.
     */
    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
