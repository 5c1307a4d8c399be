/*
 * Generated binder for Test: inject finds the web view by id and stores it in mWeb, and reset sets
 * mWeb back to null.
 */
package im.fir.android.activity;

import android.webkit.WebView;

import butterknife.ButterKnife;

import im.fir.android.R;

public class Test$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, Test target, Object source)
    {
        target.mWeb = ((WebView)finder.findRequiredView(source, R.id.web, "field 'mWeb'"));
    }

    public static void reset(Test target)
    {
        target.mWeb = null;
    }
}
