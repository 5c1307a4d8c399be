/*
 * Opens the page in the "url" extra in a web view with JavaScript enabled, and uses the "title"
 * extra as the action bar title when it is present. findViewById runs right after super.onCreate,
 * so the layout named by getLayoutResource must already be set by then. The up button closes the
 * screen.
 */
package im.fir.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.fir.android.R;

/**
 * Shows the "url" extra in a web view, titled with the optional "title" extra.
 */
public class FirWebActivity extends BaseActivity {

    private WebView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // When there is no "title" extra, the action bar keeps the title it already has.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
        mWeb = (WebView) findViewById(R.id.fir_web);
        mWeb.getSettings().setJavaScriptEnabled(true);
        // keep followed links inside this view
        mWeb.setWebViewClient(new WebViewClient());
        mWeb.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fir_web;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) finishes this activity and does not start a parent, so the user
        // returns to the screen that opened the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
