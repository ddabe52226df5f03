/*
 * Describes one API call as a method name plus ordered parameters, built by chaining param,
 * setCallback and wrapProgress before exec. exec optionally shows a progress dialog, then runs
 * call on a shared thread pool. call posts the form and reads the JSON, which becomes either a
 * parsed result or an error. deliver moves back to the main thread, closes the dialog and calls
 * the callback.
 */
package vk.sova.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.vk.core.network.Network;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import vk.sova.Log;
import vk.sova.R;
import vk.sova.ViewUtils;
import vk.sova.auth.VKAccountManager;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;

/**
 * One call of the API's method: it runs off the main thread through Network's client and hands
 * success or fail to its callback on the main thread. The base address is the pref "apiUrl".
 */
public class VKAPIRequest<T> {
    public static final String DEFAULT_API_URL = "https://api.vk.com/method/";
    /**
     * A cached pool: each exec reuses an idle thread or starts a new one, so requests run in
     * parallel with no fixed limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String method;
    /**
     * Insertion order is the order of the form fields; setting a key again replaces its value in
     * place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private Callback<T> callback;
    /**
     * Read when exec starts, so wrapProgress only takes effect when it is called before exec.
     */
    private Context progressContext;

    public VKAPIRequest(String method) {
        this.method = method;
    }

    public VKAPIRequest<T> param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public VKAPIRequest<T> param(String key, int value) {
        return param(key, String.valueOf(value));
    }

    public VKAPIRequest<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** Shows a progress dialog while the request runs. */
    public VKAPIRequest<T> wrapProgress(Context context) {
        progressContext = context;
        return this;
    }

    /** The result of the answer; by default its "response". */
    @SuppressWarnings("unchecked")
    public T parse(JSONObject o) throws Exception {
        // The cast is unchecked under erasure, so a wrong T fails only where the callback uses the
        // result; subclasses override parse to build a typed value.
        return (T) o.get("response");
    }

    public VKAPIRequest<T> exec() {
        // With a null context, the result is never dropped because of a finishing activity.
        return exec((Context) null);
    }

    /** Runs the request; its result is dropped when the activity has finished by then. */
    public VKAPIRequest<T> exec(final Context context) {
        final ThemeMod.ThemedProgressDialog progress;
        // The dialog is created and shown on the calling thread before the background work starts.
        if (progressContext != null) {
            progress = new ThemeMod.ThemedProgressDialog(progressContext);
            progress.setMessage(progressContext.getString(R.string.loading));
            ViewUtils.showDialogSafety(progress);
        } else {
            progress = null;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                VKErrorResponse error = null;
                try {
                    JSONObject o = call();
                    // The API reports errors in the body, so "error" is checked before parse ever
                    // sees the object.
                    if (o.has("error"))
                        error = new VKErrorResponse(o.getJSONObject("error"));
                    else
                        result = parse(o);
                } catch (Exception e) {
                    Log.e("sova", "API request " + method + " failed", e);
                    // Network, JSON and parse failures all become code -1, which showToast
                    // presents as the generic error text.
                    error = new VKErrorResponse(-1, e.toString());
                }
                deliver(context, progress, result, error);
            }
        });
        return this;
    }

    public VKAPIRequest<T> exec(Fragment fragment) {
        // A detached fragment gives a null activity, and the result is then delivered without the
        // finishing check.
        return exec(fragment.getActivity());
    }

    private JSONObject call() throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet())
            body.add(e.getKey(), e.getValue());
        // The version field is added only when the caller gave none.
        if (!params.containsKey("v"))
            body.add("v", "5.84");
        VKAccountManager.Account account = VKAccountManager.getCurrent();
        // The token is sent when the current account has one; otherwise the call goes out without
        // it.
        if (account.getAccessToken() != null)
            body.add("access_token", account.getAccessToken());
        // The method name is appended directly, so the base keeps its trailing slash, as
        // DEFAULT_API_URL has one.
        String url = SOVA.pref.getString("apiUrl", DEFAULT_API_URL) + method;
        // try-with-resources closes the response even when the body is not valid JSON.
        try (Response response = Network.getDefaultClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private void deliver(final Context context, final ThemeMod.ThemedProgressDialog progress, final T result, final VKErrorResponse error) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed first, even when the outcome is then dropped, so it never
                // stays on screen.
                ViewUtils.dismissDialogSafety(progress);
                // With no callback, or with a finishing activity, the outcome is dropped silently.
                if (callback == null || (context instanceof Activity && ((Activity) context).isFinishing()))
                    return;
                if (error != null)
                    callback.fail(error);
                else
                    callback.success(result);
            }
        });
    }

    /** The API's error answer, or an I/O failure with code -1. */
    public static class VKErrorResponse {
        public final int code;
        public final String message;

        public VKErrorResponse(int code, String message) {
            this.code = code;
            this.message = message;
        }

        VKErrorResponse(JSONObject error) {
            // Missing fields give code 0 and an empty message.
            this(error.optInt("error_code"), error.optString("error_msg"));
        }

        public void showToast(Context context) {
            // Code -1 shows the app's generic error text; API errors show their own message.
            Toast.makeText(context, code == -1 ? context.getString(R.string.err_text) : message, Toast.LENGTH_SHORT).show();
        }
    }
}
