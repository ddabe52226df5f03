/*
 * Shows the user's saved articles in a grid. doLoadData pages through fave.getArticles by offset
 * and count, and each fetched VKList goes to onDataLoaded on the UI thread. ArticlesAdapter draws
 * each Article as a card. Tapping a card opens it in ArticleFragment, while the options icon
 * offers an open entry and a remove entry; a successful removal calls reload(). The grid has two
 * columns on tablets and one elsewhere.
 */
package vk.sova.fragments.fave;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;

import org.json.JSONObject;

import vk.sova.R;
import vk.sova.ViewUtils;
import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.data.VKList;
import vk.sova.fragments.base.GridFragment;
import vk.sova.mods.SOVA;
import vk.sova.mods.article.Article;
import vk.sova.mods.article.ArticleFragment;
import vk.sova.mods.article.api.FaveRemoveArticle;
import vk.sova.ui.holder.RecyclerHolder;

@SuppressWarnings("ConstantConditions")
public class FaveArticleListFragment extends GridFragment<Article> {

    public FaveArticleListFragment() {
        super(50);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Branches on the inherited loaded flag: when it is set, dataLoaded() is called instead of
        // starting a new loadData() request.
        super.onActivityCreated(savedInstanceState);
        if(loaded)
            dataLoaded();
        else
            loadData();
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected int getColumnsCount(){
        // Two columns on a tablet, one otherwise; Screen.isTablet is given the application
        // instance rather than the fragment's activity.
        return Screen.isTablet(SOVA.instance) ? 2 : 1;
    }

    @Override
    protected GridAdapter<?> createAdapter(){
        return new ArticlesAdapter();
    }

    @Override
    protected void doLoadData(int offset, int count){
        // Requests one page: offset and count come from the caller, v pins the API version to
        // 5.84, and parse wraps the top-level "response" object in a VKList of Article.
        new VKAPIRequest<VKList<Article>>("fave.getArticles"){
            @Override
            public VKList<Article> parse(JSONObject json) throws Exception{
                return new VKList<>(json.getJSONObject("response"), Article.class);
            }
        }.param("count", count).param("v", "5.84").param("offset", offset).setCallback(new Callback<VKList<Article>>() {
            @Override
            public void fail(VKAPIRequest.VKErrorResponse error){
                // Errors are only toasted, using the application context; onDataLoaded is not
                // called, so no data is delivered for this page.
                error.showToast(SOVA.instance);
            }

            @Override
            public void success(final VKList<Article> list){
                Log.d("sova", "Found "+list.size()+" favorite articles");

                // onDataLoaded is posted through ViewUtils.runOnUiThread instead of being called
                // directly from the callback, so the adapter update happens on the UI thread.
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(list);
                    }
                });

            }
        }).exec();
    }

    /**
     * Binds the inherited data list, one Article per card, using RecyclerHolder cards inflated
     * from R.layout.article_fave.
     */
    protected class ArticlesAdapter extends GridFragment<Article>.GridAdapter<RecyclerHolder<Article>>{

        protected ArticlesAdapter() {
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position){
            // Item IDs are the article's aid alone; oid is not part of the ID.
            return data.get(position).aid;
        }

        @Override
        public RecyclerHolder<Article> onCreateViewHolder(ViewGroup parent, int viewType){
            return new RecyclerHolder<Article>(R.layout.article_fave, parent) {
                // Child views are looked up once per holder and reused by every later onBind.
                private TextView author = (TextView) $(R.id.article_fave_author);
                private TextView title = (TextView) $(R.id.tv_title);
                private TextView text = (TextView) $(R.id.tv_text);
                private VKImageView cover = (VKImageView) $(R.id.vkiv_photo);
                private ImageView stateIcon = (ImageView) $(R.id.iv_deleted_blocked);
                private ImageView options = (ImageView) $(R.id.iv_options);

                // One listener serves both the card and the options icon and tells them apart by
                // view ID. getItem() is read at click time, so it returns whatever article the
                // holder is bound to at that moment.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Открыть меню действий, если нажали на три точки
                        switch (v.getId()){
                            case R.id.iv_options:
                                // The menu item IDs matter below: 0 opens the article and 1
                                // removes it from favorites.
                                PopupMenu pm = new PopupMenu(getActivity(), options);
                                pm.getMenu().add(0, 0, 0, R.string.open);
                                pm.getMenu().add(0, 1, 0, R.string.favorites_remove);
                                pm.show();
                                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Any ID other than 1 falls to the else branch and opens
                                        // the article; the menu holds only 0 and 1.
                                        if(item.getItemId() == 1){
                                            // Removal sends the bound article's oid and aid.
                                            // wrapProgress ties a progress display to the activity
                                            // while the request runs.
                                            new FaveRemoveArticle(getItem().oid, getItem().aid).setCallback(new Callback<Boolean>() {
                                                @Override
                                                public void success(Boolean result){
                                                    // Only a true result triggers reload() on the UI
                                                    // thread; false leaves the list as it is and shows
                                                    // nothing.
                                                    if (result) {
                                                        ViewUtils.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                reload();
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void fail(VKAPIRequest.VKErrorResponse error) {
                                                    error.showToast(SOVA.instance);
                                                }
                                            }).wrapProgress(getActivity()).exec();
                                        } else {
                                            ArticleFragment.open(getItem(), getActivity());
                                        }


                                        // Returning true marks the click as handled for both menu
                                        // items.
                                        return true;
                                    }
                                });
                                break;

                            // Открыть если нажали на ЛЮБОЕ другое место
                            default: {
                                // Goes straight to ArticleFragment with no menu; itemView is the
                                // only other view given this listener.
                                ArticleFragment.open(getItem(), getActivity());
                                break;
                            }
                        }
                    }
                };

                @Override
                public void onBind(Article article){
                    author.setText(article.author);
                    title.setText(article.title);
                    text.setText(article.subtitle);

                    // Both branches set both views because holders are recycled, and the previous
                    // article's cover or icon would otherwise stay visible.
                    if (article.hasPhoto) {
                        // Passing Integer.MAX_VALUE as the width puts no width bound on the chosen
                        // size; getImageURL makes the same call.
                        cover.load(article.photo.getImageByWidth(Integer.MAX_VALUE).url);
                        stateIcon.setImageResource(0);
                    } else {
                        // Resource 0 clears the cover, and the article icon stands in for it.
                        cover.setImageResource(0);
                        stateIcon.setImageResource(R.drawable.ic_article);
                    }

                    // Listeners are reattached on every bind; the same listener instance is reused
                    // each time.
                    itemView.setOnClickListener(listener);
                    options.setOnClickListener(listener);
                }
            };
        }

        @Override
        public int getImageCountForItem(int item){
            // Each card reports exactly one image, its cover.
            return 1;
        }

        @Override
        public String getImageURL(int item, int image){
            return data.get(item).photo.getImageByWidth(Integer.MAX_VALUE).url;
        }
    }
}
