/*
 * Runs a web sign-in inside a WebView and returns the resulting cookie string to the caller as an
 * activity result. onCreate clears session cookies, configures the WebView and loads the url extra
 * through a SnsWebViewClient, which toggles the progress overlay and watches each page start. On
 * reaching the user info page it reads that page's cookies: a non-null cookie goes back through
 * onToken with RESULT_OK, while a missing cookie, a URL rejected by SnsManager.isStateValid, or
 * the home button ends the activity with RESULT_CANCELED.
 */
package im.fir.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.InjectView;

import im.fir.android.R;
import im.fir.android.interfaces.GetTokenListener;
import im.fir.android.utils.Debug;
import im.fir.android.utils.SnsManager;

public class SnsWebViewActivity extends BaseActivity implements GetTokenListener {

    private SnsWebViewClient webViewClient;

    @InjectView(R.id.webview)
    WebView mWebview;
    @InjectView(R.id.showRequestProgressBar)
    RelativeLayout mShowRequestProgressBar;

    private final String TAG = "SnsWebViewActivity";

    private SnsManager snsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWebView dereferences mWebview, so it relies on the view being bound by the time
        // super.onCreate returns.
        initWebView();
        String title = getIntent().getStringExtra("title");
        Debug.logError(TAG, title);
        getSupportActionBar().setTitle(title);
        webViewClient = new SnsWebViewClient(this);
        mWebview.setWebViewClient(webViewClient);
        // Loading starts only after the client is attached, so even the first page passes through
        // onPageStarted and its checks.
        mWebview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.sns_web_activity;
    }


    /**
     * Removing session cookies before the first load means the sign-in page starts without a
     * session from an earlier run; persistent cookies are left in place, and caching is off so
     * every page is fetched fresh.
     */
    @SuppressWarnings("deprecation")
    public void initWebView() {
        // clear session cookies
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();

        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.requestFocus();
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Both progress helpers post to the UI thread, so the client's callbacks can call them from
     * any thread; INVISIBLE keeps the overlay's layout space.
     */
    final void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShowRequestProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    final void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShowRequestProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "Auth cancel", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by handleAuthResult with the cookie string, which reaches the caller under the cookie
     * extra.
     */
    @Override
    public void onToken(String token) {
        Intent data = new Intent();
        data.putExtra("cookie", token);
        this.setResult(RESULT_OK, data);
        finish();
    }

    /**
     * For the exception built in handleAuthResult, getMessage is the cause's toString, so the
     * toast text begins with the Throwable class name.
     */
    @Override
    public void onError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up button closes without setting a result, so the caller receives
            // RESULT_CANCELED and no data.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    static class SnsWebViewClient extends WebViewClient {
        final SnsWebViewActivity activity;

        SnsWebViewClient(SnsWebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Every link loads in this same WebView; returning true tells WebView the navigation is
         * handled, and the new load then arrives at onPageStarted.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            this.activity.showProgress();
            view.loadUrl(url);
            return true;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            this.activity.showProgress();
            // reaching this page ends the login flow: hand its cookies back
            if (url.startsWith("http://service.example/user/info")) {
                // The return value is ignored because handleAuthResult ends the activity on both
                // branches, through onToken or directly.
                handleAuthResult(view, url, this.activity);
                view.stopLoading();
            } else if (!SnsManager.isStateValid(url)) {
                // a forged callback: nothing is handed back
                view.stopLoading();
                this.activity.setResult(RESULT_CANCELED);
                this.activity.finish();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        public void onPageFinished(WebView view, String url) {
            this.activity.hideProgress();
            super.onPageFinished(view, url);
        }

        /**
         * Reads the cookies WebView holds for the info page URL as one name=value string, then
         * removes session cookies so they do not outlive this sign-in. A null cookie means none
         * were set for that URL, and the activity then closes with RESULT_CANCELED after the error
         * is shown.
         */
        private boolean handleAuthResult(WebView view, String url, GetTokenListener listener) {
            CookieSyncManager.createInstance(this.activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookie = cookieManager.getCookie(url);
            cookieManager.removeSessionCookie();
            if (cookie != null) {
                listener.onToken(cookie);
            } else {
                String message = "授权失败，请稍候重试。";
                Throwable cause = new Throwable(message);
                listener.onError(new Exception(cause));
                this.activity.setResult(RESULT_CANCELED);
                this.activity.finish();
            }
            return false;
        }
    }
}
