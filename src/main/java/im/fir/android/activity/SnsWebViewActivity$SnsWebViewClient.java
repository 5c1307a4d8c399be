package im.fir.android.activity;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.fir.android.interfaces.GetTokenListener;
import im.fir.android.utils.SnsManager;

class SnsWebViewActivity$SnsWebViewClient extends WebViewClient {
    final SnsWebViewActivity activity;

    SnsWebViewActivity$SnsWebViewClient(SnsWebViewActivity activity) {
        this.activity = activity;
    }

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
            handleAuthResult(view, url, this.activity);
            view.stopLoading();
        } else if (!SnsManager.isStateValid(url)) {
            // a forged callback: nothing is handed back
            view.stopLoading();
            this.activity.setResult(0);
            this.activity.finish();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    public void onPageFinished(WebView view, String url) {
        this.activity.hideProgress();
        super.onPageFinished(view, url);
    }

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
            this.activity.setResult(0);
            this.activity.finish();
        }
        return false;
    }
}
