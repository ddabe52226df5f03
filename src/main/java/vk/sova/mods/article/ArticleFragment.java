/*
 * Shows one article, passed in by open() as a parcelable under the "article" key, in a WebView
 * below a native header with author, view count and action buttons. onCreate reads the article and
 * registers a group-list receiver, which onDestroy unregisters. onCreateView builds the header,
 * routes the subscribe, favorite, share and options views to onClick, and starts loading the
 * article's view_url. The WebViewClient keeps other links out of the WebView and switches between
 * the progress, content and error views. After each page finishes it runs script that hides the
 * page's own header and footer. ThemeMod's dark flag drives both the native colours in
 * setDarkThemeEnabled and the page's own dark mode.
 */
package vk.sova.mods.article;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vk.imageloader.view.VKCircleImageView;
import com.vk.sharing.Sharing;
import com.vk.sharing.attachment.AttachmentInfo;

import me.grishka.appkit.utils.V;

import vk.sova.Global;
import vk.sova.R;
import vk.sova.ViewUtils;
import vk.sova.api.Callback;
import vk.sova.api.ResultlessCallback;
import vk.sova.api.VKAPIRequest;
import vk.sova.api.groups.GroupsJoin;
import vk.sova.api.groups.GroupsLeave;
import vk.sova.data.Groups;
import vk.sova.fragments.BackListener;
import vk.sova.fragments.ProfileFragment;
import vk.sova.fragments.fave.FaveFragment;
import vk.sova.mods.NewUIMod;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;
import vk.sova.mods.article.api.FaveAddArticle;
import vk.sova.mods.article.api.FaveRemoveArticle;
import vk.sova.navigation.Navigate;
import vk.sova.ui.drawable.RecoloredDrawable;
import vk.sova.ytka.util.ReflectionUtil;

/**
 * The fragment is the click listener for all four action views, and onClick dispatches on the view
 * id.
 */
public class ArticleFragment extends Fragment implements BackListener, View.OnClickListener {

	private FrameLayout container;
	private FrameLayout toolbar;
	private View root;
	WebView webView;
	Article article;
	/**
	 * Accumulated scroll distance, clamped to 0..100 by the scroll listener and reset to 0 near
	 * the top or bottom of the page.
	 */
	int hideState = 0;
	/**
	 * Both panel sizes are resolved when the instance is constructed, so SOVA.instance must
	 * already exist at that point.
	 */
	int topPanel = V.dp(SOVA.instance.getResources().getDimension(R.dimen.post_media_gap));
	int bottomPanel = V.dp(SOVA.instance.getResources().getDimension(R.dimen.post_item_horiz_margin));
	private ImageView options;
	private ImageView share;
	private ImageView favorite;
	private TextView subscribe;
	private ProgressBar progressBar;
	private View error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreate runs before this method, so article is already set when the header is filled in
		// below.
		root = inflater.inflate(R.layout.article_fragment, container, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The light status bar flag makes the status bar icons dark against the light header.
			// The flag exists only from API 23.
			root.setSystemUiVisibility(root.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// The layout's generic toolbar stays hidden, and article_header serves as the header
		// instead.
		root.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);

		toolbar = root.findViewById(R.id.article_header);

		toolbar.setBackgroundColor(SOVA.getColor(R.color.white));

		((TextView) root.findViewById(R.id.tvView)).setText(Global.formatNumber(article.views) + " просмотров");
		((TextView) root.findViewById(R.id.tvView)).setTextColor(SOVA.getColor(R.color.subhead_gray));

		final Drawable back = DrawableCompat.wrap(SOVA.getDrawable(R.drawable.ic_ab_back).mutate());

		DrawableCompat.setTint(back, ContextCompat.getColor(toolbar.getContext(), R.color.subhead_gray));

		((ImageView) toolbar.findViewById(R.id.tvBack)).setImageDrawable(back);

		toolbar.findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back arrow finishes the whole hosting activity. onBackPressed returns false,
				// so system back takes the default path.
				getActivity().finish();
			}
		});
		
		((VKCircleImageView) root.findViewById(R.id.group_photo)).load(article.authorPhoto);
		
		root.findViewById(R.id.group_photo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				new ProfileFragment.Builder(article.oid).go(getActivity());
			}
		});
		
		subscribe = root.findViewById(R.id.tvSubscribe);
		subscribe.setOnClickListener(this);
		
		// updateSubscribe and updateFavorite write to their views, so each must run only after its
		// view field has been assigned.
		updateSubscribe();
		
		favorite = root.findViewById(R.id.favorite);
		favorite.setOnClickListener(this);
		
		updateFavorite();
		
		share = root.findViewById(R.id.share);
		// The outlined icon is used when new icons are on. RecoloredDrawable takes its colours
		// from the post_counters state list, so the colour follows the view's state.
		share.setImageDrawable(new RecoloredDrawable(SOVA.getDrawable(NewUIMod.isNewIconsEnabled() ? R.drawable.ic_share_outlined_28 : R.drawable.ic_share_24dp), SOVA.instance.getResources().getColorStateList(R.color.post_counters)));
		share.setOnClickListener(this);
		
		options = root.findViewById(R.id.options);
		options.setImageDrawable(new RecoloredDrawable(SOVA.getDrawable(R.drawable.ic_games_actions), SOVA.instance.getResources().getColorStateList(R.color.post_counters)));
		options.setOnClickListener(this);

		root.findViewById(R.id.container).setBackgroundColor(SOVA.getColor(R.color.white));

		progressBar = root.findViewById(R.id.pb_loading);
		progressBar.setVisibility(View.INVISIBLE);
		error = root.findViewById(R.id.error_cont);
		error.setVisibility(View.INVISIBLE);
		// Retry reloads view_url. onPageStarted then hides the error view and shows the progress
		// bar.
		error.findViewById(R.id.error_button).setOnClickListener(v -> webView.loadUrl(article.view_url));

		// JavaScript must be enabled because onPageFinished and the dark toggle call the page's
		// Article functions.
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				Log.d("sova", "Scroll " + scrollY + " | " + oldScrollY);
				// The content height comes from computeVerticalScrollRange, called by reflection,
				// minus the visible height. For example, a range of 5000 and a height of 1200 give
				// maxScroll 3800, so scrollY 3795 is within 8 and counts as the bottom.
				int maxScroll = (int) ReflectionUtil.invokeMethod(webView, "computeVerticalScrollRange") - webView.getHeight();
				if (maxScroll - scrollY <= 8) { //SCROLLED TO BOTTOM
					hideState = 0;
				} else if (scrollY <= 8) { // SCROLLED TO TOP
					hideState = 0;
				} else {
					// For example, with hideState 30, a scroll from 400 to 450 gives 80. A further
					// scroll to 500 gives 130, which the clamp below cuts to 100.
					hideState += scrollY - oldScrollY;
				}

				// Keeps hideState within 0..100 so a long scroll in one direction cannot push it
				// beyond what the reverse scroll must undo.
				if (hideState > 100)
					hideState = 100;
				else if (hideState < 0)
					hideState = 0;

				// Runs on every scroll event, after the clamp.
				updateToolbarAndBottomBar();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Only the exact view_url stays in the WebView. Any other URL, including a
				// redirect, goes to an ACTION_VIEW intent, and returning true stops the WebView
				// from loading it.
				if (!url.equals(article.view_url)) {
					// A link that no app opens is dropped.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The boolean is concatenated as true or false into the toggleDarkMode call. The
				// page's header, footer and view counter are hidden because the native header
				// already shows the author and views.
				view.evaluateJavascript("Article.onWebViewShow({noDarkModeTransition: 1});"
						+ "Article.toggleDarkMode("+ThemeMod.isDarkThemeEnabled()+");" +
						"document.getElementsByClassName('articleView__header')[0].style.display = 'none';" +
						"document.getElementsByClassName('articleView__footer')[0].style.display = 'none';" +
						"document.getElementsByClassName('articleView__footer_views')[0].style.display = 'none';", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						// The content was made invisible in onPageStarted and is shown only once
						// this script has run.
						error.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
						ArticleFragment.this.container.setVisibility(View.VISIBLE);
						// Pushes the first body element down by 8dp so the text does not touch the
						// header.
						setWebViewTopPadding(V.dp(8));
					}
				});
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
				super.onPageStarted(webView, url, bitmap);
				progressBar.setVisibility(View.VISIBLE);
				// ArticleFragment.this.container names the field, because the onCreateView
				// parameter of the same name shadows it.
				ArticleFragment.this.container.setVisibility(View.INVISIBLE);
				error.setVisibility(View.INVISIBLE);
			}

			// Both onReceivedError overloads call onError, so the error view appears whichever one
			// the platform invokes. onError only sets visibility, so repeated calls do no harm.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				onError();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				onError();
			}

			private void onError() {
				ArticleFragment.this.container.setVisibility(View.INVISIBLE);
				error.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}

			// The trailing void 0 makes the script evaluate to undefined rather than the assigned
			// string, and no result callback is passed.
			private final void setWebViewTopPadding(int padding) {
				webView.evaluateJavascript("document.body.firstElementChild.style.marginTop = '" + padding + "px'; void 0;", null);
			}

		});

		// Applies the current theme before loading starts. When dark theme is on, this overrides
		// the light colours set earlier in this method.
		setDarkThemeEnabled(ThemeMod.isDarkThemeEnabled());
		webView.loadUrl(article.view_url);

		// The field is assigned after loading begins. Page callbacks that read it arrive later on
		// the main thread.
		this.container = root.findViewById(R.id.webcontainer);
		this.container.addView(webView);

		return root;
	}

	final void updateToolbarAndBottomBar() {
	}

	final void updateSubscribe() {
		// A negative oid means a group owner, whose group id is -oid. For example, oid -123 checks
		// membership in group 123. For any other owner the button is hidden.
		if (article.oid < 0) {
			if (Groups.isGroupMember(-article.oid)) {
				subscribe.setTextColor(SOVA.getColor(R.color.subhead_gray));
				subscribe.setText(R.string.leave_from_group);
			} else {
				subscribe.setTextColor(SOVA.getColor(R.color.music_link_text_normal));
				subscribe.setText(R.string.join_to_group);
			}
		} else
			subscribe.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The filled or outline icon follows isFavorite, and setSelected drives the post_counters
	 * colour state.
	 */
	private void updateFavorite() {
		favorite.setImageDrawable(new RecoloredDrawable(SOVA.getDrawable(article.isFavorite ? R.drawable.ic_post_fave_1 : R.drawable.ic_post_fave_0), SOVA.instance.getResources().getColorStateList(R.color.post_counters)));
		favorite.setSelected(article.isFavorite);
		favorite.invalidate();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments bundle that open() builds. Without it, getArguments() returns null
		// and this line throws.
		article = getArguments().getParcelable("article");
		getActivity().getWindow().setStatusBarColor(0xFFF1F1F1);
		getActivity().setTheme(R.style.BaseStyle_WhiteToolbar);
		// Registered here and unregistered in onDestroy. Each broadcast with this action refreshes
		// the subscribe label.
		getActivity().registerReceiver(receiver, new IntentFilter("com.vkontakte.android.GROUP_LIST_CHANGED"));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.vkontakte.android.GROUP_LIST_CHANGED"))
				updateSubscribe();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must pair with the registerReceiver call in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Re-applies the header, back arrow, container and status bar colours for the chosen theme. It
	 * runs at view creation and again after the options-menu toggle. Setting system UI visibility
	 * to 0 clears the light status bar flag, so the icons turn light on the dark bar.
	 */
	private void setDarkThemeEnabled(boolean enable) {
		View v = root;
		if (enable) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				root.setSystemUiVisibility(0);
			}
			v.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
			toolbar = v.findViewById(R.id.article_header);

			toolbar.setBackgroundColor(ThemeMod.darkBackgroundColor);

			final Drawable back = DrawableCompat.wrap(SOVA.getDrawable(R.drawable.ic_ab_back).mutate());

			DrawableCompat.setTint(back, ThemeMod.darkTextColorSecondary);

			((ImageView) toolbar.findViewById(R.id.tvBack)).setImageDrawable(back);

			v.findViewById(R.id.container).setBackgroundColor(ThemeMod.darkBackgroundColor);

			getActivity().getWindow().setStatusBarColor(ThemeMod.darkToolbarColor);
		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}

			v.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);

			toolbar = v.findViewById(R.id.article_header);

			toolbar.setBackgroundColor(SOVA.getColor(R.color.white));

			final Drawable back = DrawableCompat.wrap(SOVA.getDrawable(R.drawable.ic_ab_back).mutate());

			DrawableCompat.setTint(back, ContextCompat.getColor(toolbar.getContext(), R.color.subhead_gray));

			((ImageView) toolbar.findViewById(R.id.tvBack)).setImageDrawable(back);

			v.findViewById(R.id.container).setBackgroundColor(SOVA.getColor(R.color.white));

			getActivity().getWindow().setStatusBarColor(0xFFF1F1F1);
		}


	}

	/**
	 * Entry point: wraps the article in the arguments bundle that onCreate expects and navigates
	 * to this fragment.
	 */
	public static void open(Article article, Context context) {
		final Bundle b = new Bundle();
		b.putParcelable("article", article);
		Navigate.to(ArticleFragment.class, b, context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.favorite:
				// Removal is keyed by owner id and article id, while adding is keyed by the
				// article URL. A false result leaves the flag and icon unchanged. On success, both
				// are changed inside ViewUtils.runOnUiThread.
				if (article.isFavorite)
					new FaveRemoveArticle(article.oid, article.aid).setCallback(new Callback<Boolean>() {
						@Override
						public void success(Boolean result) {
							if (result)
								ViewUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										article.isFavorite = false;
										updateFavorite();
									}
								});
						}

						@Override
						public void fail(VKAPIRequest.VKErrorResponse error) {
							// API failures only show a toast, and the favorite state is left as it
							// was.
							error.showToast(getActivity());
						}
					}).exec();
				else
					new FaveAddArticle(article.url).setCallback(new Callback<Boolean>() {
						@Override
						public void success(Boolean result) {
							if (result)
								ViewUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										article.isFavorite = true;
										updateFavorite();
									}
								});
						}

						@Override
						public void fail(VKAPIRequest.VKErrorResponse error) {
							error.showToast(getActivity());
						}
					}).exec();
				break;
			case R.id.options:
				final PopupMenu pm = new PopupMenu(view.getContext(), view);
				pm.getMenu().add(0, R.id.open_in_browser, 0, R.string.open_in_browser);

				// This menu id is a literal rather than an R.id. The same literal is matched in
				// the click switch below, so the two must change together.
				pm.getMenu().add(0, 2131764876, 0, R.string.favorites);

				pm.getMenu().add(0, R.id.dark, 0, ThemeMod.isDarkThemeEnabled() ? R.string.dark_theme_disable : R.string.dark_theme_enable);

				pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.dark:
								// Saves the inverted flag under "darkTheme" and then flips
								// ThemeMod's state. The page is told the new value first, and the
								// native views are recoloured only in its callback, followed by
								// SOVA.refreshViewsE on the activity.
								SOVA.pref.edit().putBoolean("darkTheme", !ThemeMod.isDarkThemeEnabled()).apply();
								ThemeMod.setDarkThemeEnabled(!ThemeMod.isDarkThemeEnabled());
								webView.evaluateJavascript("Article.toggleDarkMode("+ ThemeMod.isDarkThemeEnabled()+");", new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String value) {
										setDarkThemeEnabled(ThemeMod.isDarkThemeEnabled());
										SOVA.refreshViewsE(getActivity());
									}
								});
								break;
							case R.id.open_in_browser:
								// Opens article.url, not view_url, in an external app. Unlike link
								// clicks, this call does not catch ActivityNotFoundException.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(article.url)));
								break;
							case 2131764876: {
								final Bundle b = new Bundle();
								// Opens the favourites screen on its articles tab.
								b.putInt("sova_tab", FaveFragment.TAB_ARTICLES);
								Navigate.to(FaveFragment.class, b, getActivity());
							}
						}
						return true;
					}
				});
				pm.show();
				break;
			case R.id.share: {
				// The share attachment carries the owner id, article id, access key and the
				// parcelable article itself.
				Sharing.from(getActivity()).withAttachment(new AttachmentInfo.Builder(11, "article_view")
						.ownerId(article.oid)
						.mediaId(article.aid)
						.accessKey(article.access_key)
						.put("article", article)
						.build()
				).share();
			}
			break;
			case R.id.tvSubscribe:
				// Acts only for groups, choosing leave or join from current membership and
				// reloading Groups on success. The label is not changed here; updateSubscribe runs
				// when the group-list broadcast arrives.
				if (article.oid < 0) {
					VKAPIRequest req;
					if (Groups.isGroupMember(-article.oid))
						req = new GroupsLeave(-article.oid);
					else
						req = new GroupsJoin(-article.oid, false);
					req.setCallback(new ResultlessCallback() {
						@Override
						public void success() {
							Groups.reload(true);
						}
					}).wrapProgress(getActivity()).exec();
				}
				break;
		}
	}
}
