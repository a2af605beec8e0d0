/*
 * Shows one post at a time from a list loaded through BribezoService, with next and previous
 * buttons, sharing, a favorite toggle and an offline placeholder. onCreate reads the intent in
 * getData, binds views in initView and starts the first load in getPosts. The request getPosts
 * makes depends on the category, the notification flag or the search string. Each request callback
 * stores its results in bribezoList, clears isLoadingBribezo and calls setChisteView, which
 * renders the post at currentChistePosition. Every navigation tap increments the application's
 * click counter before checkIfShowInters, and moving forward to the middle of the list starts the
 * next page load.
 */
package com.bribezo;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribezo.model.BribezoService;
import com.bribezo.model.BribezoServiceImplementation;
import com.bribezo.model.ParsePost;
import com.bribezo.model.Post;
import com.bribezo.utils.AdActivity;
import com.bribezo.utils.AsyncTaskCallback;
import com.bribezo.utils.ImageDownloader;
import com.bribezo.utils.InterstitialApplication;
import com.bribezo.utils.LinksUtils;
import com.bribezo.utils.NetworkState;
import com.bribezo.utils.ShareIntents;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ChisteActivity extends AdActivity {

    /**
     * Page size for category requests; it also sets where the middle-of-list prefetch in
     * checkIfNeedLoadMore fires.
     */
    private static final int DEFAULT_SIZE = 20;

    private String searchString;
    private String category;

    private boolean isFromNotification;

    private FloatingActionButton shareFAB, nextFAB, prevFAB;
    private BribezoService bribezoService;
    private Post chiste;
    private List<Post> bribezoList;
    /**
     * Offset for the next category page; after each load it is set to the list size.
     */
    private int from = 0;
    /**
     * Index into bribezoList of the post on screen; setChisteView clamps it to the last element.
     */
    private int currentChistePosition = 0;
    private HtmlTextView chisteText;
    private TextView chisteTitle;
    private ImageView chisteImage;
    private ProgressBar progressBar;
    private ProgressBar imageProgress;
    private NestedScrollView nestedScrollView;
    private MenuItem favoriteItem;
    /**
     * True while a request is outstanding; it blocks duplicate prefetches and lets nextFAB show
     * the spinner at the end of the list.
     */
    private boolean isLoadingBribezo = false;
    private ImageDownloader imageDownloader;
    private InterstitialApplication application;

    private ImageView noConnectionImage;
    private TextView noConnectionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: getData sets category and the service used by the later steps, and
        // initView finds progressBar, which getPosts uses immediately.
        getData();
        initView();
        getPosts();
    }

    private void getData() {
        category = LinksUtils.getCategory(this, getIntent());
        isFromNotification = getIntent().getBooleanExtra("fromNotification", false);
        application = ((InterstitialApplication)getApplication());
        searchString = getIntent().getStringExtra("search");
        bribezoService = new BribezoServiceImplementation();
        bribezoList = new ArrayList<>();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.chiste_layout;
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shareFAB = (FloatingActionButton) findViewById(R.id.fab);
        nextFAB = (FloatingActionButton) findViewById(R.id.fab_next);
        prevFAB = (FloatingActionButton) findViewById(R.id.fab_prev);
        chisteText = (HtmlTextView) findViewById(R.id.textTV);
        chisteTitle = (TextView) findViewById(R.id.titleTV);
        chisteImage = (ImageView) findViewById(R.id.chisteImage);
        nestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        imageProgress = (ProgressBar) findViewById(R.id.imageProgress);

        // All buttons start hidden; setChisteView reveals them once a post is rendered.
        progressBar.setVisibility(View.GONE);
        prevFAB.setVisibility(View.GONE);
        nextFAB.setVisibility(View.GONE);
        shareFAB.setVisibility(View.GONE);

        // Being offline at start shows the retry placeholder, but getPosts still runs afterwards.
        if (!NetworkState.getInstance().isConnected()) {
            shareFAB.setVisibility(View.GONE);
            setNoConnectionView();
        }

        if(getSupportActionBar() != null) {
            // A search has no category, so the title falls back to the search label.
            getSupportActionBar().setTitle((category != null ? category : getResources().getString(R.string.bribezo_busqueda)));
        }

        shareFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chiste != null) {
                    startActivity(ShareIntents.getDefaultShareIntent(chiste));
                }
            }
        });

        nextFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.incrementClicksCounter();

                checkIfShowInters();

                // Advances only when a later post is already loaded; at the last post, if a page
                // is still loading, the spinner shows until the callback calls setChisteView.
                if(currentChistePosition < bribezoList.size() - 1) {
                    // Cancelling the pending download stops a slow image for the previous post
                    // from landing in chisteImage after the switch.
                    if(imageDownloader != null) {
                        imageDownloader.cancel(true);
                    }
                    nestedScrollView.scrollTo(0, 0);
                    currentChistePosition++;
                    setChisteView();
                    checkIfNeedLoadMore();
                } else if(isLoadingBribezo){
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

        });

        prevFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.incrementClicksCounter();

                checkIfShowInters();

                nestedScrollView.scrollTo(0, 0);
                if(currentChistePosition >= 1) {

                    if(imageDownloader != null) {
                        imageDownloader.cancel(true);
                    }
                    currentChistePosition--;
                    setChisteView();

                }

            }
        });
    }


    private void getPosts() {

        isLoadingBribezo = true;

        if (NetworkState.getInstance().isConnected()) {
            removeNoConnectionView();
        }

        // Shows the spinner only when nothing is loaded yet or the user is already at the last
        // loaded post; a mid-list prefetch loads without it.
        if(bribezoList.isEmpty() || currentChistePosition == (bribezoList.size() - 1)) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if(category != null) {

            if(category.equalsIgnoreCase(getResources().getString(R.string.favoritos))) {

                bribezoService.getFavorites(new AsyncTaskCallback<List<? extends Post>>() {
                    @Override
                    public void callback(List<? extends Post> value) {
                        isLoadingBribezo = false;

                        // An empty favorites list shows a toast and leaves the screen.
                        if (value.isEmpty()) {
                            Toast.makeText(ChisteActivity.this, getResources().getString(R.string.nochistesfavoritos), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {
                            // Favorites replace the list rather than being appended, and from
                            // becomes its size.
                            bribezoList = (List<Post>)value;
                            from = bribezoList.size();
                            setChisteView();
                        }
                    }
                });

            } else {

                // Fetches DEFAULT_SIZE posts starting at offset from and appends them, e.g. 20
                // loaded gives the next request from=20. The latest-jokes list is the service's
                // null category.
                String latest = getResources().getString(R.string.ultimos_bribezo);
                bribezoService.getPostByCategory(category.equalsIgnoreCase(latest) ? null : category, from, DEFAULT_SIZE, new AsyncTaskCallback<List<? extends Post>>() {
                    @Override
                    public void callback(List<? extends Post> value) {
                        isLoadingBribezo = false;
                        bribezoList.addAll(value);
                        from = bribezoList.size();
                        setChisteView();

                    }
                });

            }

        } else {

            if(isFromNotification) {

                // A post already stored in the application through setChiste is shown directly;
                // otherwise it is fetched by the objectId intent extra.
                chiste = ((BribezoApplication) getApplication()).getChiste();
                if(chiste == null) {
                    bribezoService.getPostById(getIntent().getStringExtra("objectId"), new AsyncTaskCallback<Post>() {
                        @Override
                        public void callback(Post value) {
                            isLoadingBribezo = false;
                            bribezoList.add(0, value);
                            setChisteView();
                        }
                    });
                } else {
                    isLoadingBribezo = false;
                    bribezoList.add(0, chiste);
                    setChisteView();
                }

            } else {

                // Search results replace the list, so a repeated call does not duplicate posts.
                bribezoService.getPostByKeyword(searchString, new AsyncTaskCallback<List<? extends Post>>() {
                    @Override
                    public void callback(List<? extends Post> value) {
                        isLoadingBribezo = false;
                        bribezoList.clear();
                        bribezoList.addAll(value);
                        setChisteView();
                    }
                });

            }
        }

    }

    private void setChisteView() {

        // Any finished load hides the spinner, including one that arrives after the user moved on.
        if(progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if(bribezoList.isEmpty()) {

            // An empty result while offline shows the retry placeholder; an empty result while
            // online leaves the screen blank.
            if (!NetworkState.getInstance().isConnected()) {
                setNoConnectionView();
            }

        } else {

            if(shareFAB.getVisibility() == View.GONE) {
                shareFAB.setVisibility(View.VISIBLE);
            }
            // Keeps the index inside the list when it shrank to the current position or below.
            if(currentChistePosition >= bribezoList.size()) {
                currentChistePosition = bribezoList.size() - 1;
            }
            // Buttons hide at the ends of the list: with 20 posts, prev hides at index 0 and next
            // at index 19.
            prevFAB.setVisibility(currentChistePosition == 0 ? View.GONE : View.VISIBLE);
            nextFAB.setVisibility(currentChistePosition == (bribezoList.size() -1 ) ? View.GONE : View.VISIBLE);

            chiste = bribezoList.get(currentChistePosition);
            chisteTitle.setText(chiste.getTitle().toUpperCase());

            // When the content has an image source, the image is downloaded into chisteImage with
            // its own progress bar. Text from an img tag whose src contains the jokes.example
            // pattern to the end of that line is removed, so that image is not also drawn inline.
            if(getImageUrl() != null) {

                chisteText.setPadding(chisteText.getPaddingLeft(), chisteText.getPaddingTop(), chisteText.getPaddingRight(), 5);

                chisteImage.setVisibility(View.VISIBLE);
                imageProgress.setVisibility(View.VISIBLE);

                imageDownloader = new ImageDownloader(chisteImage, imageProgress);
                imageDownloader.execute(getImageUrl());

                chisteText.setHtmlFromString(
                        chiste.getContent().replaceAll("<img.*src=\".*jokes.example.*/>.*", ""),
                        new HtmlTextView.RemoteImageGetter());

            } else {
                chisteImage.setVisibility(View.GONE);
                imageProgress.setVisibility(View.GONE);
                // Without an image the text gets 100dp of bottom padding, converted to pixels with
                // rounding: density 2.0 gives 200.5, which becomes 200 px.
                int dpValue = 100; // margin in dips
                float d = getResources().getDisplayMetrics().density;
                int margin = (int)((dpValue * d) + 0.5f);

                chisteText.setPadding(chisteText.getPaddingLeft(), chisteText.getPaddingTop(), chisteText.getPaddingRight(), margin);

                chisteText.setHtmlFromString(chiste.getContent(), new HtmlTextView.RemoteImageGetter());
            }

            // The menu may not be inflated yet on the first load, so the star icon is updated only
            // once the item exists.
            if(favoriteItem != null) {
                favoriteItem.setIcon(changeFavoriteDrawable());
            }
        }
    }

    /**
     * Returns the last src attribute in the content, not the first, because each find overwrites
     * result; returns null when the content has none.
     */
    private String getImageUrl() {
        String result = null;
        Pattern pattern = Pattern.compile("src=\"(.*?)\"");
        Matcher matcher = pattern.matcher(chiste.getContent());

        while(matcher.find()) {
            result = matcher.group(1);
        }

        return result;
    }

    /**
     * Prefetches the next page when the user reaches the middle of the list, e.g. position 10 of
     * 20 loaded, unless a page is still loading.
     */
    private void checkIfNeedLoadMore() {
        if(!isLoadingBribezo && currentChistePosition == (bribezoList.size() /2)) {
            getPosts();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On every touch while online, a banner that has not loaded yet is requested again.
        if(NetworkState.getInstance().isConnected() && adView != null) {
            if(!isBannerLoaded) {
                adView.loadAd(renewAdd());
            }
        }

        boolean handled = false;
        try {
            // A NullPointerException from the view hierarchy is swallowed, and the touch is then
            // reported as unhandled.
            handled = super.dispatchTouchEvent(motionEvent);
        }catch(NullPointerException npe) {}
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isCompleted = true;

        switch (item.getItemId()) {

            case R.id.fav:

                if (chiste != null) {

                    // The toggle persists only for a ParsePost, by pinning it to the local
                    // datastore; other Post types change in memory only.
                    chiste.setFavorite(!chiste.isFavorite());
                    if (chiste instanceof ParsePost) {
                        ((ParsePost) chiste).pinInBackground();
                    }

                    Snackbar.make(findViewById(R.id.snackbarPosition), chiste.isFavorite()? R.string.favorite : R.string.not_favorite, Snackbar.LENGTH_SHORT).setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Undo flips the flag back and pins again, reversing the same toggle,
                            // then refreshes the icon.
                            chiste.setFavorite(!chiste.isFavorite());
                            if (chiste instanceof ParsePost) {
                                ((ParsePost) chiste).pinInBackground();
                            }
                            item.setIcon(changeFavoriteDrawable());
                        }

                    }).show();

                    item.setIcon(changeFavoriteDrawable());

                } else {
                    // Reports the tap as unhandled while no post is shown.
                    isCompleted = false;
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                isCompleted = super.onOptionsItemSelected(item);
        }

        return isCompleted;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);

        // Takes the first menu item as the favorite toggle; setChisteView and the fav handler
        // refresh its icon.
        favoriteItem = menu.getItem(0);

        return true;
    }

    @Override
    public void onBackPressed() {
        if(isFromNotification) {
            // When opened from a notification, MainActivity is started with CLEAR_TOP instead of a
            // plain back, and this screen is finished.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private Drawable changeFavoriteDrawable() {
        // Index 0 is the outline star and index 1 the filled star; the TypedArray is recycled once
        // both are read.
        TypedArray styledAttributes = this.obtainStyledAttributes(new int[]{R.attr.starOutLineIcon, R.attr.starIcon});
        Drawable icon = styledAttributes.getDrawable(0);
        if (chiste != null) {
            if (chiste.isFavorite()) {
                icon = styledAttributes.getDrawable(1);
            }
        }
        styledAttributes.recycle();
        return icon;
    }

    private void setNoConnectionView() {
        shareFAB.setVisibility(View.GONE);
        prevFAB.setVisibility(View.GONE);
        nextFAB.setVisibility(View.GONE);

        // Placeholder views are built on first use and only made visible again afterwards, so
        // repeated offline calls add no duplicates.
        if(noConnectionImage == null && noConnectionText == null) {

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeArticle);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);


            // Tapping the image or the text retries getPosts, which hides the placeholder if the
            // connection is back.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPosts();
                }
            };

            noConnectionImage = new ImageView(this);
            noConnectionImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cloud_off));
            noConnectionImage.setLayoutParams(params);
            noConnectionImage.setOnClickListener(listener);
            layout.addView(noConnectionImage);

            // The image id must be set before paramsText references it with BELOW, otherwise the
            // text is not placed under the image.
            noConnectionImage.setId(R.id.noConnectionImageViewId);

            noConnectionText = new TextView(this);
            noConnectionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            noConnectionText.setText(getResources().getString(R.string.sinconexion));
            paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsText.setMargins(15, 10, 15, 10);
            paramsText.addRule(RelativeLayout.BELOW, noConnectionImage.getId());
            noConnectionText.setLayoutParams(paramsText);
            noConnectionText.setId(R.id.noConnectionTextViewId);
            noConnectionText.setOnClickListener(listener);
            layout.addView(noConnectionText);

        } else {
            noConnectionImage.setVisibility(View.VISIBLE);
            noConnectionText.setVisibility(View.VISIBLE);
        }
    }

    private void removeNoConnectionView() {
        // Only hides the placeholder views; they are kept for reuse by setNoConnectionView.
        if(noConnectionImage != null && noConnectionText != null) {
            noConnectionImage.setVisibility(View.GONE);
            noConnectionText.setVisibility(View.GONE);
        }
    }

}
