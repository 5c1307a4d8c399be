package im.fir.android.activity;

import android.webkit.WebView;

import butterknife.ButterKnife;

public class Test$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, Test target, Object source)
    {
        target.mWeb = ((WebView)finder.findRequiredView(source, 2131427430, "field 'mWeb'"));
    }

    public static void reset(Test target)
    {
        target.mWeb = null;
    }
}
