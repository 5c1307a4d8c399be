package im.fir.android.activity;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ProgressBarIndeterminate;

import im.fir.android.views.FloatingActionButton;
import im.fir.android.views.ObservableWebView;

public class AppActivity$$ViewInjector
{
    /**
     * Must run before any of these fields is read.
     */
    public static void inject(ButterKnife.Finder finder, AppActivity target, Object source)
    {
        target.mWeb = ((ObservableWebView)finder.findRequiredView(source, 2131427430, "field 'mWeb'"));
        target.mToolbar = ((Toolbar)finder.findRequiredView(source, 2131427432, "field 'mToolbar'"));
        target.mLoadingProgressbar = ((ProgressBarIndeterminate)finder.findRequiredView(source, 2131427433, "field 'mLoadingProgressbar'"));
        target.mNormalPlus = ((FloatingActionButton)finder.findRequiredView(source, 2131427431, "field 'mNormalPlus'"));
        target.mBtnRetry = ((Button)finder.findRequiredView(source, 2131427435, "field 'mBtnRetry'"));
        target.mLayoutRetry = ((FrameLayout)finder.findRequiredView(source, 2131427434, "field 'mLayoutRetry'"));
        target.mOverlay = finder.findRequiredView(source, 2131427428, "field 'mOverlay'");
    }

    public static void reset(AppActivity target)
    {
        target.mWeb = null;
        target.mToolbar = null;
        target.mLoadingProgressbar = null;
        target.mNormalPlus = null;
        target.mBtnRetry = null;
        target.mLayoutRetry = null;
        target.mOverlay = null;
    }
}
