package im.fir.android.activity;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class SnsWebViewActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, SnsWebViewActivity target, Object source)
    {
        target.mWebview = ((WebView)finder.findRequiredView(source, 2131427449, "field 'mWebview'"));
        target.mShowRequestProgressBar = ((RelativeLayout)finder.findRequiredView(source, 2131427450, "field 'mShowRequestProgressBar'"));
    }

    public static void reset(SnsWebViewActivity target)
    {
        target.mWebview = null;
        target.mShowRequestProgressBar = null;
    }
}
