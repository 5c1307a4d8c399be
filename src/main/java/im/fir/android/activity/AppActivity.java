/*
 * Shows one app's page in a web view under a collapsing header, with a floating button. For
 * Android apps the button downloads the app; for other types it shows the page link as a QR code.
 * onCreate reads the App from the Intent and the saved access token. setupToolbar then measures
 * sizes and wires the buttons, and setupWebView loads the page and registers the scroll callbacks.
 * Each scroll position goes through updateScroll, which moves the header and swaps the floating
 * button for a menu action; the plusShown flag keeps showPlusButton, hidePlusButton and
 * onCreateOptionsMenu in step. A web view client toggles a loading bar and a retry cover around
 * each page load.
 */
package im.fir.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.InjectView;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.google.zxing.integration.android.IntentIntegrator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.fir.android.R;
import im.fir.android.module.AccessToken;
import im.fir.android.module.App;
import im.fir.android.utils.ColorUtils;
import im.fir.android.utils.CommonUtils;
import im.fir.android.utils.Debug;
import im.fir.android.views.FloatingActionButton;
import im.fir.android.views.ObservableScrollViewCallbacks;
import im.fir.android.views.ObservableWebView;
import im.fir.android.views.ScrollState;
import im.fir.android.views.ScrollUtils;

public class AppActivity extends BaseActivity implements ObservableScrollViewCallbacks {

    /**
     * Intent key under which start puts the Parcelable App that onCreate reads back.
     */
    public static final String EXTRA_APP_FILE = "AppActivity:file";

    /**
     * Options for image loads: cached in memory and on disk, with EXIF orientation taken into
     * account.
     */
    private static DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    private App app;

    @InjectView(R.id.web)
    ObservableWebView mWeb;
    @InjectView(R.id.header)
    View mOverlay;
    @InjectView(R.id.tool_bar)
    Toolbar mToolbar;
    @InjectView(R.id.fab)
    FloatingActionButton mNormalPlus;
    @InjectView(R.id.pi_dialog_progress)
    ProgressBarIndeterminate mLoadingProgressbar;
    @InjectView(R.id.rl_retry)
    FrameLayout mLayoutRetry;
    @InjectView(R.id.btn_retry)
    Button mBtnRetry;

    private static final float ALPHA_RATIO = 0.5f;

    private int toolbarColor;
    private int actionBarSize;
    private int headerHeight;
    /**
     * Set once setupToolbar has finished measuring. Until then onScrollChanged hides the fab
     * instead of laying out the header.
     */
    private boolean toolbarReady;

    /**
     * True while the fab is scaled in. It starts false, so the first updateScroll below the
     * threshold scales the fab in and rebuilds the menu.
     */
    private boolean plusShown;
    private int pendingScroll;
    private int plusOffset;
    private int plusMargin;
    /**
     * Pixel position of the toolbar's bottom within the header. updateScroll compares it with
     * actionBarSize to choose the toolbar state.
     */
    int toolbarBottom;

    String accessToken;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so that onPageFinished knows whether
     * the latest load failed.
     */
    boolean loadFailed = false;

    public static final String TRANSITION_NAME_PLUS = "AppActivity:view1";
    /**
     * TRANSITION_NAME_PLUS must match the name start gives the shared view, so that the entry
     * transition lands on the fab.
     */
    public static final String TRANSITION_NAME_RETRY = "AppActivity:view2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: started with an App under EXTRA_APP_FILE, as start does. setupToolbar
        // reads app.type and app.shortUrl.
        app = getIntent().getParcelableExtra(EXTRA_APP_FILE);

        AccessToken access = AccessToken.findFirst();
        // Requires a saved token, which is appended to every page and download URL built here.
        accessToken = access.token;

        setupToolbar();
    }

    private void setupToolbar(){
        setSupportActionBar(mToolbar);
        setTitle(null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        actionBarSize = getActionBarSize();
        // These sizes are read before anything can scroll, since updateScroll depends on them.
        toolbarBottom = getResources().getDimensionPixelSize(R.dimen.tool_bar_pos);
        plusMargin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
        toolbarColor = getResources().getColor(R.color.primary);
        plusOffset = getResources().getDimensionPixelSize(R.dimen.plus_offset);

        ViewCompat.setTransitionName(mLayoutRetry,TRANSITION_NAME_RETRY);
        int baseColor = getResources().getColor(R.color.primary);
        // Alpha 0 makes the toolbar fully transparent over the header at first. From then on
        // updateScroll sets its color.
        setViewAlpha(mToolbar, 0, baseColor);
        toolbarReady = true;

        ViewCompat.setTransitionName(mNormalPlus, TRANSITION_NAME_PLUS);
        // iOS apps get the QR icon and every other type gets the download icon, matching the two
        // branches of downloadApp.
        if (app.type.equals("ios"))
            mNormalPlus.setIcon(R.mipmap.ic_qr_code_white_24dp);
        else
            mNormalPlus.setIcon(R.mipmap.ic_file_download_white_24dp);

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the page and hides the cover; onPageStarted shows the cover again while
                // the page loads.
                mWeb.reload();
                mLayoutRetry.setVisibility(View.GONE);
            }
        });

        mNormalPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApp();
            }
        });

        setupWebView();

    }

    private void setupWebView(){
        // The page URL carries the access token as a query parameter.
        String url = "https://fir.im/" + app.shortUrl + "?access_token=" + accessToken;

        Debug.logDebugMessage("https://fir.im/" + app.shortUrl);
        mWeb.setDownloadListener(new DownloadListener(){

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Any download the page starts is handed to whichever app handles ACTION_VIEW for
                // that URL, rather than kept in the web view.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Before KitKat, images stay off for the first load and onPageFinished turns them on, so
        // images appear only after the first page finishes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mWeb.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWeb.getSettings().setLoadsImagesAutomatically(false);
        }
        webSettings.setSupportZoom(false);

        CommonUtils.getVersionName(this);
        webSettings.getUserAgentString();
        // Always fetches from the network rather than from the web view's cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getApplicationContext(), FirWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                // Returning true stops the web view from following the link. Each navigation opens
                // in FirWebActivity instead, so this view stays on the app page.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
                // While the page loads, the retry layout covers it without showing its button.
                mLayoutRetry.setVisibility(View.VISIBLE);
                mBtnRetry.setVisibility(View.GONE);
                loadFailed = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // For a failed load, onReceivedError runs before this, so loadFailed selects retry
                // mode: cover and button shown, page hidden. Otherwise both are removed and the
                // page shows.
                if (loadFailed) {
                    mLayoutRetry.setVisibility(View.VISIBLE);
                    mBtnRetry.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                } else {
                    mLayoutRetry.setVisibility(View.GONE);
                    mBtnRetry.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }

                if (!mWeb.getSettings().getLoadsImagesAutomatically()) {
                    mWeb.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_net_work), Toast.LENGTH_SHORT).show();
                hideLoading();
                // Marks the failure so that onPageFinished reveals the retry button.
                loadFailed = true;
                mLayoutRetry.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.loadUrl(url);

        ViewHelper.setScaleX(mNormalPlus, 1);
        ViewHelper.setScaleY(mNormalPlus, 1);

        mWeb.setScrollViewCallbacks(this);
        // On layout, the current scroll position is applied once, so the header and fab start in
        // the right state before any scroll event.
        ScrollUtils.addOnGlobalLayoutListener(mWeb, new Runnable() {
            @Override
            public void run() {
                Debug.logErrorMessage(mWeb.getCurrentScrollY() + "");
                updateScroll(mWeb.getCurrentScrollY());
            }
        });
    }

    @Override
    protected int getLayoutResource() {return R.layout.activity_app;}

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // toolbarReady becomes true in setupToolbar before setupWebView registers this callback.
        if (!toolbarReady) {
            mNormalPlus.setVisibility(View.GONE);
        } else {
            updateScroll(scrollY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Slides the header with the scroll; past a threshold it makes the toolbar opaque and swaps
     * the fab for the menu action. The toolbar turns opaque when scrollY >= toolbarBottom -
     * actionBarSize. For example, with toolbarBottom 200 and actionBarSize 56, scrollY 144 gives
     * alpha 1 and hides the fab, while 143 gives alpha 0 and shows it. The alpha is only ever 0 or
     * 1.
     */
    final void updateScroll(int scrollY) {
        // The header follows -scrollY within the bounds actionBarSize - header height and 0. With
        // a 200 px header and actionBarSize 56, it stops at -144, leaving a bar-high strip in
        // view.
        float headerTranslationY = ScrollUtils.clamp(-scrollY, actionBarSize - mOverlay.getHeight(), 0);
        ViewHelper.setTranslationY(mOverlay, headerTranslationY);

        float toolbarAlpha = 0;
        if (-scrollY+toolbarBottom<=actionBarSize) {
            toolbarAlpha = 1;
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(toolbarAlpha, toolbarColor));
            hidePlusButton();
        } else {
            showPlusButton();
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(toolbarAlpha, toolbarColor));
        }
    }


    // Height of the action bar from the theme
    private int getActionBarSize() {
        final TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        final TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        // Returns -1 when the theme gives no actionBarSize. recycle releases the array after this
        // single read.
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }

    // Sets the view's background to the base color with the given alpha
    private void setViewAlpha(View view, float alpha, int baseColor) {
        // For example, alpha 0.5 gives 127 after truncation, and the clamp keeps any out-of-range
        // alpha within 0..255.
        int alphaInt = (int) (255 * alpha);
        alphaInt = Math.min(255, Math.max(0, alphaInt));
        // Alpha goes into the top byte, the color keeps its lower three bytes
        alphaInt = (alphaInt << 24) + (baseColor & 0xffffff);
        view.setBackgroundColor(alphaInt);
    }

    // Scales the fab in
    private void showPlusButton() {
        // The flag makes repeated scroll events act once per switch. showPlusButton sets
        // plusShown true, hidePlusButton sets it false, and each switch rebuilds the menu.
        if (!plusShown) {
            // Cancels any running scale so that the new animation starts from the current size.
            ViewPropertyAnimator.animate(mNormalPlus).cancel();
            ViewPropertyAnimator.animate(mNormalPlus).scaleX(1).scaleY(1).setDuration(300).start();
            plusShown = true;
            supportInvalidateOptionsMenu();
        }
    }

    // Scales the fab out
    private void hidePlusButton() {
        if (plusShown) {
            ViewPropertyAnimator.animate(mNormalPlus).cancel();
            // Scales the fab to zero so it disappears while the menu action stands in for it.
            ViewPropertyAnimator.animate(mNormalPlus).scaleX(0).scaleY(0).setDuration(300).start();
            plusShown = false;
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        // Up goes through onBackPressed so the retry button is hidden first. menu_download takes
        // the same path as the fab.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        else if (item.getItemId() == R.id.menu_download) downloadApp();
        else success = false;

        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = true;

        // The menu_app action exists only while plusShown is false, that is after hidePlusButton
        // has run or before any switch.
        if (!plusShown) {
            getMenuInflater().inflate(R.menu.menu_app, menu);
            // The first item of menu_app gets a title by app type, and for iOS a QR icon. Any
            // other type keeps the menu's own title.
            switch (app.type) {
                case "android":
                    menu.getItem(0).setTitle(getString(R.string.download));
                    break;
                case "ios":
                    menu.getItem(0).setTitle(getString(R.string.scan_qr_code)).setIcon(
                            getResources().getDrawable(R.mipmap.ic_qr_code_white_menu)
                    );
                    break;
                default:
                    break;
            }
        } else {
            // While the fab shows, no menu_app action is added.
            success = super.onCreateOptionsMenu(menu);
        }
        return success;
    }

    public void scanQrForIos() {
        // This is the same token-carrying page URL that the web view loads.
        String url = "https://fir.im/" + app.shortUrl + "?access_token=" + accessToken;
        // IntentIntegrator.shareText asks a barcode app to display the URL as a QR code, with a
        // fixed prompt for the user.
        new IntentIntegrator(this)
                .setPrompt("\u6b64App\u662fIOS\u5e94\u7528\uff0c\u8bf7\u4f7f\u7528IOS\u8bbe\u5907\uff0c\u626b\u63cf\u4e8c\u7ef4\u7801\u4e0b\u8f7d\u3002")
                .shareText(url);
    }

    /**
     * Image-loader listener that fades in a loaded bitmap only on views with id R.id.image, and
     * hides any view whose load fails. It keeps the activity it was built with.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        final AppActivity activity;

        private AnimateFirstDisplayListener(AppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView)view;

                switch (view.getId()) {
                    case R.id.image:
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        break;
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            view.setVisibility(View.GONE);
            super.onLoadingFailed(imageUri, view, failReason);
        }
    }

    /**
     * Starts AppActivity for the given App with a scene transition that treats plus as the shared
     * view named TRANSITION_NAME_PLUS. The App travels as a Parcelable extra.
     */
    public static void start(Activity activity, View plus, App app){
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(
                        activity,
                        new Pair<View, String>(plus, TRANSITION_NAME_PLUS)
                );
        Intent intent = new Intent(activity, AppActivity.class);
        intent.putExtra(EXTRA_APP_FILE,app);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Tints the status bar.
     * @param tintColor The color you want to change into
     */
    public void tintStatusBar(int tintColor, float tintAlpha){
        int statusBarColor;
        // Blends the color with black by tintAlpha. The result is applied only on Lollipop and
        // later, where the window offers setStatusBarColor.
        statusBarColor = ColorUtils.blend(tintColor, 0x000000, tintAlpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(statusBarColor);
        }
    }

    public void setToolbar(Toolbar toolbar, int paletteColor) {
        // Replaces the injected toolbar reference, so updateScroll then colors this toolbar
        // instead.
        mToolbar = toolbar;
        mToolbar.setBackgroundColor(paletteColor);
    }

    @Override
    public void onBackPressed() {
        // Hides the retry button before the activity closes.
        mBtnRetry.setVisibility(View.INVISIBLE);
        super.onBackPressed();
    }

    final void showLoading() {
        // Posting through runOnUiThread lets callers on any thread toggle the bar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressbar.setVisibility(View.VISIBLE);
            }
        });
    }

    final void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressbar.setVisibility(View.INVISIBLE);
            }
        });
    }

    final void downloadApp() {
        // For Android apps, the install URL with the token loads in the web view, and the
        // DownloadListener passes the resulting download to ACTION_VIEW. Any other type shows the
        // page's QR code instead.
        if (app.type.equals("android")) {
            Log.e("url","https://download.fir.im/v2/app/install/"+ app.id);
            mWeb.loadUrl("https://download.fir.im/v2/app/install/" + app.id + "?access_token=" + accessToken);
        } else scanQrForIos();
    }
}
