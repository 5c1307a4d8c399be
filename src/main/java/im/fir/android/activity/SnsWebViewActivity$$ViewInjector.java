/*
 * Binds the activity's web view and progress overlay by layout id, and reset nulls both
 * references; each lookup's string names the field in the error raised when that view is missing.
 */
package im.fir.android.activity;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import im.fir.android.R;

public class SnsWebViewActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, SnsWebViewActivity target, Object source)
    {
        target.mWebview = ((WebView)finder.findRequiredView(source, R.id.webview, "field 'mWebview'"));
        target.mShowRequestProgressBar = ((RelativeLayout)finder.findRequiredView(source, R.id.showRequestProgressBar, "field 'mShowRequestProgressBar'"));
    }

    public static void reset(SnsWebViewActivity target)
    {
        target.mWebview = null;
        target.mShowRequestProgressBar = null;
    }
}
