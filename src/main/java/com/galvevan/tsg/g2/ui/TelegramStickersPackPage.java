/*
 * Shows a sticker pack's images as a grid page in the sticker keyboard, decoding each image off
 * the UI thread. getView builds a FrameLayout once and then reuses it; the frame holds a
 * WindowRecyclerView grid and a centered empty-state label, and releaseView or
 * onConfigurationChanged drop it so the next call rebuilds. The Adapter creates a StickerHolder
 * per cell. Each holder derives its file path from the position and takes the bitmap from a
 * per-page map when caching is on; otherwise it starts an IconLoadingTask on one executor shared
 * by all pages. Taps pass the sticker file's absolute path to the listener set through listener().
 */
package com.galvevan.tsg.g2.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevan.tsg.g2.TelegramStickersPack;
import com.vk.imageloader.view.VKStickerImageView;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import me.grishka.appkit.views.UsableRecyclerView;

import vk.sova.R;
import vk.sova.data.orm.StickerStockItem;
import vk.sova.mods.SOVA;
import vk.sova.stickers.StickersConfig;
import vk.sova.stickers.StickersView;
import vk.sova.stickers.StickersViewPage;
import vk.sova.stickers.WindowRecyclerView;

public class TelegramStickersPackPage extends StickersViewPage {
	private Adapter mAdapter;
	private StickersView.Listener mSelector;
	private RecyclerView.OnScrollListener mListener;
	View mContentView;
	TelegramStickersPack mData;

	/**
	 * Maps position to bitmap and is created only if caching was enabled when the page was
	 * constructed. It stays null otherwise, which is why every use also checks for null.
	 */
	private HashMap<Integer, Bitmap> cachedStickers;

	private WindowRecyclerView.Callback mProjection = new WindowRecyclerView.Callback() {
		@Override
		public String getURL(View view) {
			String uri = (String) view.getTag(R.id.id);
			return uri != null ? "sova://" + uri : null;
		}
	};
	private TextView mEmptyView;

	public TelegramStickersPackPage(Context context, TelegramStickersPack pack) {
		mData = pack;

		//Loaded stickers are cached only if the setting is enabled
		if (SOVA.isStickersCacheEnabled())
			cachedStickers = new HashMap<>();

		// The executor is static, so the first page creates it and later pages reuse it. With a
		// single thread, decodes from all pages run one at a time in submission order.
		if (executor == null) {
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		}
	}

	/**
	 * The listener is attached only when getView builds the grid, so set it before the first
	 * getView call.
	 */
	public TelegramStickersPackPage attachToScroll(RecyclerView.OnScrollListener listener) {
		mListener = listener;
		return this;
	}

	public TelegramStickersPackPage listener(StickersView.Listener selector) {
		mSelector = selector;
		return this;
	}

	@Override
	public int getId() {
		return -2;
	}

	@Override
	public Drawable getTitleDrawable() {
		// Scales the pack icon to 48x48 without filtering.
		return new BitmapDrawable(Bitmap.createScaledBitmap(mData.getIconBitmap(), 48, 48, false));
	}

	@Override
	public String getIconURL() {
		return null;
	}

	@Override
	public String getServerBackgroundURL() {
		return null;
	}

	@Override
	public void reload() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void reload(StickerStockItem sticker) {
		reload();
	}

	@Override
	public View getView(Context context) {
		int colsCount;
		if (mContentView == null) {
			final WindowRecyclerView grid = (WindowRecyclerView) LayoutInflater.from(context).inflate(R.layout.sticker_page, null);
			grid.init(mProjection);
			grid.setHasFixedSize(true);
			grid.addOnScrollListener(mListener);
			grid.setVerticalScrollBarEnabled(true);

			boolean evilLandscapeFlag = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Portrait always uses 4 columns, while landscape takes its count from StickersConfig.
			colsCount = evilLandscapeFlag ? StickersConfig.KEYBOARD_COLUMNS_COUNT_LANDSCAPE : 4;
			grid.setLayoutManager(new GridLayoutManager(context, colsCount));
			grid.setAdapter(mAdapter = new Adapter());
			grid.setClipToPadding(false);

			FrameLayout frame = new FrameLayout(context);

			mEmptyView = new TextView(context);
			mEmptyView.setText(R.string.emoji_no_recent);
			mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mEmptyView.setTextColor(Color.GRAY);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			frame.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			frame.addView(mEmptyView, params);

			mContentView = frame;
		}
		// Runs on every call, including reuse, so both the grid and the empty label reflect the
		// current sticker count.
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mData.stickersCount != 0 ? View.GONE : View.VISIBLE);
		return mContentView;
	}

	@Override
	public void releaseView() {
		// The next getView inflates a new grid and a new adapter; until then mAdapter still refers
		// to the old one.
		mContentView = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Cleared so the next getView rebuilds with the column count for the new orientation.
		mContentView = null;
	}

	private class StickerHolder extends UsableRecyclerView.ViewHolder implements View.OnClickListener {
		private final StickersView.Listener mListener;

		public StickerHolder(Context context, StickersView.Listener listener) {
			super(new VKStickerImageView(context));
			((VKStickerImageView) itemView).setAspectRatio(1.f);
			itemView.setPadding(StickersConfig.KEYBOARD_PADDING, StickersConfig.KEYBOARD_PADDING, StickersConfig.KEYBOARD_PADDING, StickersConfig.KEYBOARD_PADDING);
			itemView.setOnClickListener(this);
			mListener = listener;
		}

		/**
		 * Position 4 becomes "5", is padded to "005", and gives folder/005.png. Positions from 999
		 * up produce four-digit names with no padding.
		 */
		public void bind(int position) {
			//Sticker files are named by their 1-based index, zero-padded to three digits
			String fileName = String.valueOf(position + 1);
			while (fileName.length() < 3)
				fileName = "0" + fileName;
			fileName = mData.folder.getAbsolutePath() + "/" + fileName + ".png";

			itemView.setTag(R.id.id, fileName);

			Bitmap bm = null;

			// The setting is checked again here, but the map exists only if the setting was on at
			// construction.
			if (SOVA.isStickersCacheEnabled() && cachedStickers != null)
				bm = cachedStickers.get(position);

			// On a cache miss, the task clears the image first so a recycled view doesn't keep
			// showing its previous sticker while the new one loads.
			if (bm == null)
				loadStickerAsync(position, (ImageView) itemView);
			else
				((ImageView) itemView).setImageBitmap(bm);
		}

		private void loadStickerAsync(int position, ImageView imageView) {
			new IconLoadingTask(position, imageView).executeOnExecutor(executor);
		}

		@Override
		public void onClick(View v) {
			// Sends -1 for both ids and "CUSTOM_STICKER" as the type, along with the file that
			// mData gives for the holder's current adapter position.
			if (mListener != null)
				mListener.onStickerSelected(-1, -1, mData.getStickerFile(getAdapterPosition()).getAbsolutePath(), "CUSTOM_STICKER");
		}
	}

	/**
	 * Decodes one sticker at size 128 on the shared executor, then sets it on the given view and
	 * caches it when caching applies.
	 */
	private class IconLoadingTask extends AsyncTask<Void, Void, Bitmap> {

		int position;
		ImageView imageView;

		IconLoadingTask(int position, ImageView imageView) {
			this.position = position;
			this.imageView = imageView;
			// Runs in bind on the UI thread, so the view is blank before the task is queued.
			imageView.setImageResource(0);
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			return mData.getStickerBitmap(position, 128);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// A null result is stored too; get then returns null, so bind treats it as a miss and
			// loads again next time.
			if (SOVA.isStickersCacheEnabled() && cachedStickers != null)
				cachedStickers.put(position, bm);
			imageView.setImageBitmap(bm);
		}
	}

	private static ThreadPoolExecutor executor;

	private class Adapter extends UsableRecyclerView.Adapter<UsableRecyclerView.ViewHolder> {
		public Adapter() {
			// Ids come from getItemId, which derives them from the position alone.
			setHasStableIds(true);
		}

		@Override
		public UsableRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new StickerHolder(parent.getContext(), mSelector);
		}

		@Override
		public void onBindViewHolder(UsableRecyclerView.ViewHolder holder, int position) {
			((StickerHolder) holder).bind(position);
		}

		@Override
		public int getItemCount() {
			return mData.stickersCount();
		}

		@Override
		public long getItemId(int pos) {
			// For example, pos 0 hashes "STICKER0" to an int, which is then widened to long.
			return ("STICKER" + pos).hashCode();
		}
	}
}
