/*
 * Owns the app-wide packs split into an active and an inactive list, built once from the folders
 * on disk, and is the path that moves packs between the lists or adds new ones. The constructor
 * scans files/Telegram Stickers, setPackEnabled moves a pack and saves its flag, and
 * requestPackDownload fetches a set through TelegramStickersGrabber on one worker thread, then on
 * the main thread adds or refreshes the pack and calls the listeners. Titles and enabled flags
 * live in the "tgss" preferences keyed by folder name, and the lists handed to callers are the
 * live ones.
 */
package com.galvevan.tsg.g2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.galvevan.tsg.g2.stickersgrabber.TelegramStickersGrabber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import vk.sova.Log;
import vk.sova.R;
import vk.sova.ViewUtils;

/**
 * Keeps the downloaded Telegram packs (folders under files/Telegram Stickers) in an active and an
 * inactive list, downloads new ones and tells its listeners when a list changes. Titles and the
 * enabled state are kept in the "tgss" prefs.
 */
public class TelegramStickersService {

	/**
	 * Replaced when a caller passes a context with a different application context, which drops
	 * the old lists and listeners.
	 */
	private static TelegramStickersService instance;

	private final Context context;
	private final SharedPreferences prefs;
	private final TelegramStickersGrabber grabber;
	private final List<TelegramStickersPack> active = new ArrayList<>();
	private final List<TelegramStickersPack> inactive = new ArrayList<>();
	private final List<CustomStickersEventsListener> listeners = new ArrayList<>();
	/**
	 * A single thread, so downloads run one after another in request order and two requests never
	 * write files at the same time.
	 */
	private final ExecutorService downloader = Executors.newSingleThreadExecutor();
	/**
	 * Each request takes the next id, so every queued download keeps its own notification.
	 */
	private int notificationId;

	public static TelegramStickersService getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new TelegramStickersService(context.getApplicationContext());
		return instance;
	}

	private TelegramStickersService(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("tgss", Context.MODE_PRIVATE);
		// The key stored under "bot_key", or null when none is stored.
		grabber = new TelegramStickersGrabber(prefs.getString("bot_key", null));
		File[] folders = new File(context.getFilesDir(), "Telegram Stickers").listFiles();
		if (folders != null) {
			// Sorted so both lists start in folder-name order.
			Arrays.sort(folders);
			for (File folder : folders) {
				if (!folder.isDirectory())
					continue;
				int count = 0;
				// Title and enabled state come from prefs keyed by the folder name; a folder
				// without entries shows its name as title and starts enabled.
				TelegramStickersPack pack = new TelegramStickersPack(folder, prefs.getString("title_" + folder.getName(), folder.getName()), 0, prefs.getBoolean("enabled_" + folder.getName(), true));
				// Counts consecutive numbered files: with 001.png to 005.png present the loop
				// stops at index 5, so count is 5; a gap cuts the count there.
				while (pack.getStickerFile(count).isFile())
					count++;
				pack.stickersCount = count;
				(pack.enabled ? active : inactive).add(pack);
			}
		}
	}

	/**
	 * The live list, not a copy, so callers see later changes.
	 */
	public List<TelegramStickersPack> getActivePacksListReference() {
		return active;
	}

	public List<TelegramStickersPack> getInactivePacksListReference() {
		return inactive;
	}

	public void addStickersEventsListener(CustomStickersEventsListener listener) {
		listeners.add(listener);
	}

	public void removeStickersEventsListener(CustomStickersEventsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Moves the pack to the list matching enabled, saves the flag under the folder name and tells
	 * every listener that both lists changed.
	 */
	public void setPackEnabled(TelegramStickersPack pack, boolean enabled) {
		(enabled ? inactive : active).remove(pack);
		(enabled ? active : inactive).add(pack);
		pack.enabled = enabled;
		prefs.edit().putBoolean("enabled_" + pack.name(), enabled).apply();
		// Iterates a copy so a listener that removes itself during the call doesn't break the
		// loop.
		for (CustomStickersEventsListener l : new ArrayList<>(listeners)) {
			l.onActivePacksListChanged();
			l.onInactivePacksListChanged();
		}
	}

	/**
	 * Only changes the key the grabber uses for later calls; it isn't written to prefs here.
	 */
	public void setBotKey(String botKey) {
		grabber.setBotApiKey(botKey);
	}

	/**
	 * Downloads the set into the folder off the main thread, writing each sticker as a PNG, then
	 * adds the pack to the active list (or refreshes it when it was there already). Its progress
	 * is a notification.
	 */
	public void requestPackDownload(final String name, final File folder) {
		// Taken on the caller's thread before queuing, so the id is fixed for this request.
		final int id = ++notificationId;
		downloader.execute(new Runnable() {
			@Override
			public void run() {
				// Decides both the wording (update or download) and whether a new pack object is
				// needed.
				final TelegramStickersPack old = find(folder);
				boolean update = old != null;
				// An indeterminate first notification (max 0) while the set info is fetched.
				showNotification(id, String.format(update ? LidlR.PACK_UPDATING : LidlR.PACK_DOWNLOADING, name), LidlR.FETCHING_PACK_INFO, 0, 0);
				try {
					JSONObject set = grabber.getStickerSet(name);
					final String title = set.optString("title", name);
					JSONArray stickers = set.getJSONArray("stickers");
					// mkdirs makes the folder and any missing parents; an existing folder is
					// reused and its numbered files are overwritten.
					folder.mkdirs();
					for (int i = 0; i < stickers.length(); i++) {
						// Progress i of n before each sticker, so the bar shows how many stickers
						// are already written.
						showNotification(id, String.format(update ? LidlR.PACK_UPDATING : LidlR.PACK_DOWNLOADING, title), null, i, stickers.length());
						byte[] data = grabber.downloadFile(stickers.getJSONObject(i).getString("file_id"));
						// Re-encoded as PNG whatever format the server sent, so the pack reads
						// every sticker as a numbered .png.
						Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
						try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%03d.png", i + 1)))) {
							bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
					}
					final int count = stickers.length();
					// Saved on the worker thread before the main-thread update, so the title is in
					// prefs for the next start.
					prefs.edit().putString("title_" + folder.getName(), title).apply();
					// The pack object and the listener calls are changed on the main thread, after
					// every file is written.
					ViewUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TelegramStickersPack pack = old;
							// A new pack always starts enabled and goes to the active list; an
							// existing one keeps its list and enabled state and only gets the new
							// title and count.
							if (pack == null) {
								pack = new TelegramStickersPack(folder, title, count, true);
								active.add(pack);
							}
							pack.title = title;
							pack.stickersCount = count;
							for (CustomStickersEventsListener l : new ArrayList<>(listeners)) {
								// Only the list that holds the pack is reported.
								if (pack.enabled)
									l.onActivePacksListChanged();
								else
									l.onInactivePacksListChanged();
							}
						}
					});
					// Final notification with progress -1: no bar and not ongoing, so it can be
					// dismissed.
					showNotification(id, String.format(update ? LidlR.FINISHED_UPDATING : LidlR.FINISHED_DOWNLOADING, title), null, -1, 0);
				} catch (Exception e) {
					Log.e("sova/tgss", "pack " + name + " not downloaded", e);
					showNotification(id, String.format(update ? LidlR.ERROR_WHILE_UPDATING : LidlR.ERROR_WHILE_DOWNLOADING, name), e.getMessage(), -1, 0);
				}
			}
		});
	}

	/**
	 * Matches by folder, checking the active list first.
	 */
	private TelegramStickersPack find(File folder) {
		for (List<TelegramStickersPack> list : Arrays.asList(active, inactive))
			for (TelegramStickersPack p : list)
				if (p.folder.equals(folder))
					return p;
		return null;
	}

	/** A progress of -1 is a finished notification that can be swiped away. */
	private void showNotification(int id, String title, String text, int progress, int max) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stab_vip).setContentTitle(title).setContentText(text).setSubText(LidlR.TGSS);
		// With max 0 the bar is indeterminate; ongoing keeps the notification from being swiped
		// away while in progress.
		if (progress >= 0)
			b.setOngoing(true).setProgress(max, progress, max == 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Recreating an existing channel only updates its name, so this can run on every
			// notification.
			nm.createNotificationChannel(new NotificationChannel("tgss", LidlR.TGSS, NotificationManager.IMPORTANCE_LOW));
			b.setChannelId("tgss");
		}
		// Tag "tgss" plus the request id: later calls with the same id replace the notification
		// instead of adding another.
		nm.notify("tgss", id, b.build());
	}
}
