/*
 * Lists the Telegram sticker packs held by the stickers service in two sections, active then
 * inactive, each with a header, and lets the user turn packs on or off. Adding a pack runs a chain
 * of steps: checkBlock tests whether Telegram is reachable and may ask for a proxy, checkApiKey
 * validates and stores a bot key, and showPackImportDialog hands a pack name to the service for
 * download. Proxy settings live in static LidlR fields, are read from shared preferences when the
 * view is created, and are saved back whenever the proxy dialog is confirmed. Pack icons load on a
 * static thread pool and are cached per fragment.
 */
package com.galvevan.tsg.g2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevan.tsg.g2.CustomStickersEventsListener;
import com.galvevan.tsg.g2.LidlR;
import com.galvevan.tsg.g2.TelegramStickersPack;
import com.galvevan.tsg.g2.TelegramStickersService;
import com.galvevan.tsg.g2.stickersgrabber.TelegramStickersGrabber;
import com.vk.imageloader.view.VKImageView;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import me.grishka.appkit.utils.V;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import vk.sova.Log;
import vk.sova.R;
import vk.sova.VKAlertDialog;
import vk.sova.ViewUtils;
import vk.sova.fragments.BackListener;
import vk.sova.fragments.base.GridFragment;
import vk.sova.fragments.friends.HeaderHolder;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;
import vk.sova.stickers.Stickers;
import vk.sova.ui.holder.RecyclerHolder;
import vk.sova.ui.recyclerview.BottomDividerDecoration;
import vk.sova.ui.recyclerview.CardItemDecoration;

/**
 * Rows come straight from the service's own lists, and a service listener refreshes the grid
 * whenever either list changes, so toggling a pack needs no manual list update here.
 */
public class TelegramStickersListFragment extends GridFragment<TelegramStickersPack> implements BackListener {

	TelegramStickersGrabber grabber;
	int mPhotoSize;
	private Context context;
	public List<TelegramStickersPack> mActive = new ArrayList<>();
	public List<TelegramStickersPack> mInactive = new ArrayList<>();
	/**
	 * Draws thin dividers between rows; the adapter decides where they go through its Provider
	 * methods.
	 */
	final BottomDividerDecoration mDecoration = new BottomDividerDecoration((BottomDividerDecoration.Provider) getAdapter(), Math.max(1, V.dp(.5f)), 0x0f000000, V.dp(8));
	private TelegramStickersService stickersService;
	/**
	 * Keyed by pack; a value is stored after each icon load finishes, even a null one, and lives
	 * as long as this fragment.
	 */
	private HashMap<TelegramStickersPack, Bitmap> cachedIcons;
	private CustomStickersEventsListener stickersEventsListener;

	public TelegramStickersListFragment() {
		super(30);
		setLayout(R.layout.window_content_layout);
		// Built with a static fields-only constructor path, since no view or context from the
		// fragment exists yet.
		stickersService = TelegramStickersService.getInstance(SOVA.instance);
		// The executor is static, so the four-thread pool is created by the first instance and
		// reused by every later one for icon loads.
		if (executor == null)
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
		cachedIcons = new HashMap<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRefreshEnabled(false);		
		mPhotoSize = getResources().getDimensionPixelSize(R.dimen.small_photo_size);
		// Both arguments are read without a null check, so the fragment must be created with an
		// arguments bundle.
		repoName = getArguments().getString("name");
		repoUrl = getArguments().getString("url");
	}

	public String repoName,repoUrl;

	private static ThreadPoolExecutor executor;

	private class Adapter extends GridFragment<TelegramStickersPack>.GridAdapter<RecyclerHolder> implements BottomDividerDecoration.Provider {

		static final int TYPE_HEADER = 0;
		static final int TYPE_ITEM = 1;

		/**
		 * Maps an adapter position to a pack by first removing the active header, then the
		 * inactive header. With 2 active and 3 inactive packs, position 4 becomes index 3, which
		 * is past the active list, so it reads mInactive.get(3 - 1 - 2) = mInactive.get(0).
		 */
		private TelegramStickersPack get(int position) {
			Log.d("sova/tgss", "Get item " + position + "");
			position = listActivePositionToCollectionIndex(position);
			if (position < mActive.size())
				return mActive.get(position);
			else {
				return mInactive.get(position - 1 - mActive.size());
			}
		}

		@Override
		public int getItemCount() {
			// Each non-empty list adds one header row: 2 active and 3 inactive packs give 2 + 3 +
			// 1 + 1 = 7 rows.
			return mActive.size() + mInactive.size() + (mInactive.isEmpty() ? 0 : 1) + (mActive.isEmpty() ? 0 : 1);
		}

		@Override
		public int getItemViewType(int pos) {
			// The second test finds the inactive header: with 2 active packs, position 3 maps to
			// index 2, equal to mActive.size(). With no active packs, position 0 maps to index 0
			// and is caught here as well.
			if ((pos == 0 && !mActive.isEmpty()) || (listActivePositionToCollectionIndex(pos) == mActive.size() && !mInactive.isEmpty())) {
				return TYPE_HEADER;
			}
			return TYPE_ITEM;
		}

		@Override
		public int getImageCountForItem(int pos) {
			// Only pack rows carry an icon; headers report zero images.
			return getItemViewType(pos) == TYPE_ITEM ? 1 : 0;
		}

		@Override
		public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerHolder hldr = null;
			switch (viewType) {
			case TYPE_HEADER:
				hldr = new HeaderHolder(parent);
				break;
			case TYPE_ITEM:
				hldr = new PackHolder(parent);
				break;
			}
			return hldr;
		}

		@Override
		public void onBindViewHolder(RecyclerHolder holder, int position) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_HEADER: {
				HeaderHolder h = (HeaderHolder) holder;
				// Position 0 is the active header only when active packs exist; every other header
				// is the inactive one.
				h.bind(h.getString((position == 0 && !mActive.isEmpty()) ? R.string.stickers_active : R.string.stickers_inactive));
				break;
			}
			case TYPE_ITEM: {
				PackHolder h = (PackHolder) holder;
				h.bind(get(position));
				break;
			}
			}
		}

		@Override
		public int getBlockType(int position) {
			int blockType = 0;
			int total = getItemCount();
			if (position == total)
				blockType = 0;
			else {
				if (position == 0)
					blockType = 6;
				if (position == 1)
					blockType |= 2;
				if (position == total - 1) {
					if (blockType == 0)
						blockType |= 1;
				} else if (blockType == 0)
					blockType |= 1;
			}
			return blockType;
		}

		@Override
		public boolean drawAfter(int position) {
			// Asks for a divider under a row only when the next row is a section header.
			return position < getItemCount() - 1 && getItemViewType(position + 1) == TYPE_HEADER;
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getToolbar().setNavigationIcon(R.drawable.ic_ab_back);
		getToolbar().setNavigationOnClickListener((View.OnClickListener) getActivity());
		getToolbar().setTitle(repoName);
		list.addItemDecoration(mDecoration);

		// These are references to the service's lists, not copies, so the adapter always sees the
		// service's current contents.
		mActive = stickersService.getActivePacksListReference();
		mInactive = stickersService.getInactivePacksListReference();

		stickersEventsListener = new CustomStickersEventsListener() {
			@Override
			public void onActivePacksListChanged() {
				updateList();
			}

			@Override
			public void onInactivePacksListChanged() {
				updateList();
			}
		};
		// Registered here and removed in onDestroyView, so updates stop once the view is gone.
		stickersService.addStickersEventsListener(stickersEventsListener);
		// Restores the saved proxy; -1 as the port means no proxy, matching what an empty proxy
		// entry saves.
		LidlR.PROXY_IP = SOVA.pref.getString("proxyIP", null);
		LidlR.PROXY_PORT = SOVA.pref.getInt("proxyPort", -1);
		LidlR.PROXY_USER = SOVA.pref.getString("proxyUser", null);
		LidlR.PROXY_PASS = SOVA.pref.getString("proxyPass", null);

		context = view.getContext();
		grabber = new TelegramStickersGrabber(botApiKey);
		// The "tgss" preferences file holds the bot key under "bot_key"; checkApiKey writes it
		// there once the key passes a check.
		tPrefs = getContext().getSharedPreferences("tgss", Context.MODE_PRIVATE);
		botApiKey = tPrefs.getString("bot_key", null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem item = menu.add(0, 1, 0, "Настроить прокси");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_stab_vip);
		item = menu.add(0, 0, 0, "Добавить стикерпак");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_add_24dp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 starts the add-pack chain, item 1 opens the proxy dialog without a recheck.
		if (item.getItemId() == 0) {
			checkBlock();
		} else if (item.getItemId() == 1) {
			showProxyEnterDialog("Введите прокси", false);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the reachability check on a new thread behind a spinner; dismissing the spinner early
	 * sets cancel so the thread's result is dropped and no dialog follows.
	 */
	private void checkBlock() {
		ThemeMod.ThemedProgressDialog prog = new ThemeMod.ThemedProgressDialog(context);
		prog.setProgressStyle(ThemeMod.ThemedProgressDialog.STYLE_SPINNER);
		prog.setMessage("Соединение...");
		prog.show();
		AtomicBoolean cancel = new AtomicBoolean(false);
		AtomicBoolean loaded = new AtomicBoolean(false);
		prog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!loaded.get())
					cancel.set(true);
			}
		});
		new Thread() {
			@Override
			public void run() {
				// Applies whatever proxy is currently in LidlR before testing, so a proxy entered
				// in the dialog takes effect on the recheck.
				grabber.setProxy(LidlR.PROXY_IP, LidlR.PROXY_PORT, LidlR.PROXY_SOCKS);
				boolean blocked = TelegramStickersGrabber.isTelegramBlocked();
				if (blocked) {
					boolean resolved = true;
					try {
						InetAddress.getByName("api.telegram.org");
					} catch (UnknownHostException e) {
						resolved = false;
					}
					// local DNS failed: look the API host up over DNS-over-HTTPS
					if(!resolved){
						try{
						Request req= new Request.Builder().url("https://dns.google.com/resolve?name=api.telegram.org").build();
						Response resp = new OkHttpClient().newCall(req).execute();
						// Takes the "data" field of the first entry in the JSON "Answer" array as
						// the API address and rebuilds the grabber URLs from it; any failure, such
						// as a missing Answer array, is only logged and the flow goes on.
						LidlR.REAL_TG_IP = new JSONObject(resp.body().string()).getJSONArray("Answer")
								.getJSONObject(0).getString("data");
						Log.d("sova","Resolved tg ip: "+LidlR.REAL_TG_IP);
						TelegramStickersGrabber.updateURLs();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				// Set before prog.dismiss below, so the dismiss listener sees loaded as true and
				// does not flag a cancel.
				loaded.set(true);
				if (!cancel.get()) {
					prog.dismiss();
					if (blocked) {
						// Passing recheck=true makes the proxy dialog run checkBlock again after OK.
						// This repeats until the check no longer reports a block.
						showProxyEnterDialog("У вас заблокирован Telegram, введите прокси", true);
					} else {
						// The fragment may have been detached while the thread ran; the key check
						// then is skipped.
						if (getActivity() != null)
							ViewUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkApiKey();
								}
							});
					}
				}
			}
		}.start();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, dismissing and pressing back all lead to the same auto-suggest reload.
		refreshAutoSuggestStickersIfNeeded();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		refreshAutoSuggestStickersIfNeeded();
	}

	@Override
	public boolean onBackPressed() {
		refreshAutoSuggestStickersIfNeeded();
		// False is returned, so the back press is not marked as handled here.
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stickersService.removeStickersEventsListener(stickersEventsListener);
	}

	private void refreshAutoSuggestStickersIfNeeded() {
		Stickers.get().reloadAutoSuggestDictionaryIfNeeded(false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		// Reuses data already loaded by the base fragment instead of loading it again.
		if (loaded)
			dataLoaded();
		else
			loadData();
	}

	@Override
	protected int getColumnsCount() {
		return 1;
	}

	@Override
	protected Adapter createAdapter() {
		return new Adapter();
	}

	@Override
	protected void doLoadData(int offset, int count) {
		// Only mInactive is handed to the base class; the adapter reads both lists itself, and
		// updateList refreshes the grid.
		onDataLoaded(mInactive, false);
		updateList();
	}

	@Override
	protected CardItemDecoration onCreateCardDecorator() {
		// On tablets the list is inset 48dp and cards 16dp, so dividers get 48 - 16 = 32dp side
		// padding; on phones all are 0.
		int pad = isTablet ? V.dp(48) : 0;
		int vpad = V.dp(8);
		int hpad = isTablet ? V.dp(16) : 0;
		mDecoration.setPadding(pad - hpad, pad - hpad);
		list.setPadding(pad, vpad, pad, 0);
		final CardItemDecoration cid = new CardItemDecoration(getAdapter(), !isTablet).setPadding(hpad, vpad, hpad, vpad).setCardsSpacing(V.dp(15));
		ThemeMod.darkRCID(cid);
		return cid;
	}

	int listActivePositionToCollectionIndex(int position) {
		// Subtracts the active header row when there is one; the inactive header is handled by
		// callers.
		return position - (mActive.isEmpty() ? 0 : 1);
	}

	private class PackHolder extends RecyclerHolder<TelegramStickersPack> implements View.OnClickListener {

		private final ImageView mActionButton = (ImageView) $(R.id.action);
		private final VKImageView mPhoto = (VKImageView) $(R.id.photo);
		private final TextView mTitle = (TextView) $(R.id.title);

		public PackHolder(ViewGroup parent) {
			super(R.layout.sticker_settings_item, parent);
			mActionButton.setOnClickListener(this);
			ThemeMod.setLighterTextView(mTitle);
		}


		@Override
		public void onBind(TelegramStickersPack item) {
			mTitle.setText(item.title);
			// An enabled pack shows the remove icon, a disabled one the add icon.
			mActionButton.setImageResource(item.enabled ? R.drawable.ic_list_remove : R.drawable.ic_list_add);
			// lazyload
			Bitmap b = cachedIcons.get(item);
			if (b == null) {
				// Clears the image first so a recycled holder does not keep showing the previous
				// pack's icon while the new one loads.
				mPhoto.setImageBitmap(null);
				loadStickerAsync(item, mPhoto);
			} else {
				mPhoto.setImageBitmap(b);
			}
		}

		@Override
		public void onClick(View v) {
			if (v == mActionButton) {
				final TelegramStickersPack pack = getItem();
				// Turning a pack off asks for confirmation, turning one on does not; in both cases
				// the service's list change then refreshes the grid through the listener.
				if (pack.enabled) {
					new VKAlertDialog.Builder(getActivity()).setTitle(R.string.confirm).setMessage(String.format(LidlR.DEACTIVATE_PACK_PROMPT, pack.title)).setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int i) {
									stickersService.setPackEnabled(pack, false);
								}
							}).setNegativeButton(R.string.no, null).show();
				} else {
					stickersService.setPackEnabled(pack, true);
				}
			}
		}

		private class IconLoadingTask extends AsyncTask<Void, Void, Bitmap> {
			TelegramStickersPack pack;
			ImageView iv;

			public IconLoadingTask(TelegramStickersPack pack, ImageView iv) {
				this.pack = pack;
				this.iv = iv;
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				// Runs off the main thread on the shared executor; 96 is the size requested from
				// the pack.
				return pack.getIcon(96);
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				cachedIcons.put(pack, bmp);
				// The holder may show another pack by now.
				if (getItem() == pack)
					iv.setImageBitmap(bmp);
			}

		}

		private void loadStickerAsync(TelegramStickersPack pack, ImageView target) {
			new IconLoadingTask(pack, target).executeOnExecutor(executor);
		}
	}

	private String botApiKey;
	private SharedPreferences tPrefs;
	
	/**
	 * Builds the input view on the calling thread but shows the dialog through runOnUiThread,
	 * since checkBlock calls this from its background thread. With recheck false, confirming only
	 * stores the proxy.
	 */
	final void showProxyEnterDialog(final String msg, final boolean recheck) {
		int pad = SOVA.toPixels(12);
		final FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setPadding(pad, pad, pad, pad);
		final EditText proxyET = new EditText(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		proxyET.setLayoutParams(params);
		proxyET.setPadding(pad, pad, pad, pad);
		proxyET.setHint("Прокси в формате ip:port или https://t.me/socks?server=1.2.3.4&port=1234");
		proxyET.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		proxyET.setGravity(Gravity.CENTER);
		frameLayout.addView(proxyET);
		ViewUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new VKAlertDialog.Builder(context).setTitle(msg).setView(frameLayout).setPositiveButton(LidlR.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String p = proxyET.getText().toString();
						try {
							if (p.startsWith("https://t.me/socks?")) {
								// Splits the query on "&" and each part on "="; keys other than
								// server, port, user and pass are ignored.
								String[] queryParts = p.split("\\?")[1].split("&");
								boolean hasAuth = false;
								for (String s : queryParts) {
									String[] pair = s.split("=");
									switch (pair[0]) {
									case "server":
										LidlR.PROXY_IP = pair[1];
										break;
									case "port":
										LidlR.PROXY_PORT = Integer.parseInt(pair[1]);
										break;
									case "user":
										hasAuth = true;
										LidlR.PROXY_USER = pair[1];
										break;
									case "pass":
										hasAuth = true;
										LidlR.PROXY_PASS = pair[1];
										break;
									}
								}
								// A link without user or pass clears stored credentials so an
								// older login is not reused with the new server.
								if (!hasAuth) {
									LidlR.PROXY_USER = null;
									LidlR.PROXY_PASS = null;
								}
							} else {
								if (p.contains(":")) {
									String[] hostPort = p.split(":");
									LidlR.PROXY_IP = hostPort[0];
									LidlR.PROXY_PORT = Integer.parseInt(hostPort[1]);
									LidlR.PROXY_USER = null;
									LidlR.PROXY_PASS = null;
								} else if (p.isEmpty()) {
									LidlR.PROXY_IP = null;
									LidlR.PROXY_PORT = -1;
									LidlR.PROXY_USER = null;
									LidlR.PROXY_PASS = null;
								} else {
									toaster("Неверный формат прокси");
									getActivity().finish();
								}
							}
						} catch (RuntimeException e) {
							// A missing value or a port that is not a number is a bad format too;
							// nothing is saved.
							toaster("Неверный формат прокси");
							getActivity().finish();
							return;
						}
						// The parsed values are saved to the app preferences, where onViewCreated
						// reads them back next time.
						SOVA.pref.edit().putString("proxyIP", LidlR.PROXY_IP).putInt("proxyPort", LidlR.PROXY_PORT).putString("proxyUser", LidlR.PROXY_USER).putString("proxyPass", LidlR.PROXY_PASS)
								.apply();
						if(recheck)
						   checkBlock();
					}
				}).setNegativeButton(LidlR.CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the proxy dialog closes the whole activity.
						getActivity().finish();
					}
				}).create().show();
			}
		});
	}

	/**
	 * A missing key goes to the entry dialog; otherwise the grabber checks the key over the
	 * network and the result picks the next step.
	 */
	final void checkApiKey() {
		if (botApiKey == null) {
			showKeyEnterDialog();
		} else {
			grabber.setBotApiKey(botApiKey);

			ThemeMod.ThemedProgressDialog progressDialog = new ThemeMod.ThemedProgressDialog(context);
			progressDialog.setProgressStyle(ThemeMod.ThemedProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(LidlR.CHECKING_KEY);
			progressDialog.show();
			grabber.checkKey(new TelegramStickersGrabber.KeyCheckListener() {

				@Override
				public void onKeyChecked(boolean valid) {
					progressDialog.dismiss();
					// A rejected key shows a message and asks again, so this loops until a valid
					// key is entered or the dialog is cancelled.
					if (!valid) {
						toaster(LidlR.KEY_CHECK_ERROR_WRONG_KEY);
						showKeyEnterDialog();
					} else {
						// Only a key that passed the check is persisted and handed to the service.
						tPrefs.edit().putString("bot_key", botApiKey).apply();
						stickersService.setBotKey(botApiKey);
						if (getActivity() != null)
							showPackImportDialog();
					}
				}

				@Override
				public void onNetError() {
					progressDialog.dismiss();
					new VKAlertDialog.Builder(context).setMessage(LidlR.KEY_CHECK_ERROR_NET).setNegativeButton(LidlR.CANCEL, null).setPositiveButton(LidlR.RETRY, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reruns the whole check with the same key.
							checkApiKey();
						}
					}).create().show();
				}
			});
		}
	}

	private void showKeyEnterDialog() {
		int pad = SOVA.toPixels(12);
		final FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setPadding(pad, pad, pad, pad);
		final EditText botKeyET = new EditText(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		botKeyET.setLayoutParams(params);
		botKeyET.setPadding(pad, pad, pad, pad);
		botKeyET.setHint(LidlR.BOT_API_KEY);
		botKeyET.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		botKeyET.setGravity(Gravity.CENTER);
		frameLayout.addView(botKeyET);
		ViewUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog botKeyEnterDialog = new VKAlertDialog.Builder(context).setTitle(LidlR.ENTER_BOT_API_KEY).setView(frameLayout)
						.setPositiveButton(LidlR.OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The entered text replaces the key even if empty, and checkApiKey
								// then either asks again or checks it.
								botApiKey = botKeyET.getText().toString();
								checkApiKey();
							}
						}).setNegativeButton(LidlR.CANCEL, null).setNeutralButton(LidlR.WHERE_CAN_I_GET_IT, null).create();
				botKeyEnterDialog.show();
				// Set after show() because the dialog's buttons exist only once shown; replacing
				// the click listener this way also keeps the key dialog open while the help dialog
				// appears.
				botKeyEnterDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new VKAlertDialog.Builder(context).setTitle(LidlR.BOT_API_HOW_TO_TITLE).setMessage(LidlR.BOT_API_HOW_TO).setPositiveButton(LidlR.OK, null).create().show();
					}
				});
			}
		});

	}

	private void showPackImportDialog() {
		int pad = SOVA.toPixels(12);
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setPadding(pad, pad, pad, pad);
		final EditText packNameET = new EditText(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		packNameET.setLayoutParams(params);
		packNameET.setPadding(pad, pad, pad, pad);
		packNameET.setHint(LidlR.PACK_NAME);
		packNameET.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		packNameET.setGravity(Gravity.CENTER);
		frameLayout.addView(packNameET);
		AlertDialog packNameEnterDialog = new VKAlertDialog.Builder(context).setTitle(LidlR.ENTER_PACK_NAME).setView(frameLayout).setPositiveButton(LidlR.IMPORT_PACK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packName = packNameET.getText().toString();
				if (packName.startsWith("https://t.me/addstickers/"))
					packName = packName.substring(25);
				else if (packName.startsWith("https://telegram.me/addstickers/"))
					packName = packName.substring(32);
				// The pack is stored under the app's files directory in "Telegram
				// Stickers/<name>", e.g. files/Telegram Stickers/Cats.
				stickersService.requestPackDownload(packName, new File(context.getFilesDir(), new File("Telegram Stickers", packName).getPath()));
			}
		}).setNegativeButton(LidlR.CANCEL, null).create();
		packNameEnterDialog.show();
	}

	/**
	 * Uses the context captured in onViewCreated, so it must not be called before the view exists.
	 */
	private void toaster(String m) {
		Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
	}
}
