/*
 * Wraps the Telegram Bot API calls the sticker service needs: every request is a GET to botUrl +
 * key + "/" + method, read as JSON, and result() turns a not-ok answer into an IOException. The
 * URLs and the OkHttpClient are static, so updateURLs and setProxy change them for every instance
 * at once, and each constructor rebuilds the URLs from prefs. checkKey runs on its own thread and
 * reports on the main thread, while getStickerSet and downloadFile block the calling thread.
 */
package com.galvevan.tsg.g2.stickersgrabber;

import com.galvevan.tsg.g2.LidlR;
import com.vk.core.network.Network;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import vk.sova.ViewUtils;
import vk.sova.mods.SOVA;

/**
 * Talks to the Telegram Bot API: checks a bot key and fetches sticker sets and their files. The
 * API's base address is the pref "tgApiUrl" (the real API by default).
 */
public class TelegramStickersGrabber {

	public static final String DEFAULT_API_URL = "https://api.telegram.org";

	private static String botUrl, fileUrl, baseUrl;
	/**
	 * Starts as Network's default client, so requests follow the app's proxy settings until
	 * setProxy replaces it.
	 */
	private static OkHttpClient client = Network.getDefaultClient();

	/**
	 * Null until a key is given; it goes into the URL path as it is.
	 */
	private String botKey;

	public interface KeyCheckListener {
		void onKeyChecked(boolean valid);

		void onNetError();
	}

	public TelegramStickersGrabber(String botKey) {
		this.botKey = botKey;
		updateURLs();
	}

	public void setBotApiKey(String botKey) {
		this.botKey = botKey;
	}

	/**
	 * Every grabber goes through this proxy from now on; a null ip or port -1 goes back to the
	 * app's own client. A SOCKS proxy logs in with LidlR.PROXY_USER and PROXY_PASS when set.
	 */
	public void setProxy(String ip, int port, boolean socks) {
		// Back to whatever Network's default client is now, with its proxy.
		if (ip == null || port == -1) {
			client = Network.getDefaultClient();
			return;
		}
		// Built from the default client so its other settings are kept and only the proxy differs.
		client = Network.getDefaultClient().newBuilder().proxy(new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, InetSocketAddress.createUnresolved(ip, port))).build();
		final String user = LidlR.PROXY_USER, pass = LidlR.PROXY_PASS;
		// Authenticator.setDefault applies to the whole process: it is cleared for HTTP proxies or
		// when no user is set, and otherwise answers SOCKS5 requests only.
		Authenticator.setDefault(!socks || user == null ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// A null password becomes an empty one.
				return "SOCKS5".equals(getRequestingProtocol()) ? new PasswordAuthentication(user, pass == null ? new char[0] : pass.toCharArray()) : null;
			}
		});
	}

	/** True when the API can't be reached at all. */
	public static boolean isTelegramBlocked() {
		// Any HTTP answer, even an error status, counts as reachable; only an IOException such as
		// a timeout or a refused connection counts as blocked.
		try (Response r = client.newCall(new Request.Builder().url(baseUrl + "/").build()).execute()) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	/** Rebuilds the URLs from the pref, with the API's host replaced by LidlR.REAL_TG_IP when that is set. */
	public static void updateURLs() {
		baseUrl = SOVA.pref.getString("tgApiUrl", DEFAULT_API_URL);
		if (LidlR.REAL_TG_IP != null)
			baseUrl = baseUrl.replace("api.telegram.org", LidlR.REAL_TG_IP);
		// Bot methods go to baseUrl/bot<key>/<method> and files to baseUrl/file/bot<key>/<path>.
		botUrl = baseUrl + "/bot";
		fileUrl = baseUrl + "/file/bot";
	}

	/** Asks getMe with the key off the main thread and answers on the main thread. */
	public void checkKey(final KeyCheckListener listener) {
		// Copied now, so a later setBotApiKey doesn't change the key this check uses.
		final String key = botKey;
		new Thread() {
			@Override
			public void run() {
				boolean net = false, valid = false;
				try {
					valid = call(key, "getMe").getBoolean("ok");
				} catch (IOException | JSONException e) {
					net = true;
				}
				final boolean netError = net, ok = valid;
				ViewUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (netError)
							listener.onNetError();
						else
							listener.onKeyChecked(ok);
					}
				});
			}
		}.start();
	}

	/** The set's "result" (name, title, stickers with file_id); an error answer throws. */
	public JSONObject getStickerSet(String name) throws IOException, JSONException {
		return result(call(botKey, "getStickerSet?name=" + name));
	}

	/** The bytes of a file, found by getFile. */
	public byte[] downloadFile(String fileId) throws IOException, JSONException {
		// Two round trips per file: getFile maps the id to a path, then the path is fetched from
		// fileUrl.
		String path = result(call(botKey, "getFile?file_id=" + fileId)).getString("file_path");
		try (Response r = client.newCall(new Request.Builder().url(fileUrl + botKey + "/" + path).build()).execute()) {
			// A non-2xx status fails the download with its code, for example "HTTP 404".
			if (!r.isSuccessful())
				throw new IOException("HTTP " + r.code());
			return r.body().bytes();
		}
	}

	private static JSONObject result(JSONObject answer) throws IOException, JSONException {
		// The API's error text becomes the exception message, which the service shows in its error
		// notification.
		if (!answer.getBoolean("ok"))
			throw new IOException(answer.optString("description"));
		return answer.getJSONObject("result");
	}

	private static JSONObject call(String key, String method) throws IOException, JSONException {
		// The body is parsed whatever the HTTP status, since the Bot API also sends ok:false JSON
		// with error statuses.
		try (Response r = client.newCall(new Request.Builder().url(botUrl + key + "/" + method).build()).execute()) {
			return new JSONObject(r.body().string());
		}
	}
}
