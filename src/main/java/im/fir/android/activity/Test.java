/*
 * Opens a screen whose single WebView, bound through ButterKnife, loads a fixed page with
 * JavaScript enabled.
 */
package im.fir.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.fir.android.R;

public class Test extends ActionBarActivity {

    @InjectView(R.id.web)
    WebView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sense_read_layout);
        // inject must follow setContentView because the lookup searches the layout just inflated,
        // and mWeb is used right after.
        ButterKnife.inject(this);

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.loadUrl("http://service.example/ogbt");
    }
}
