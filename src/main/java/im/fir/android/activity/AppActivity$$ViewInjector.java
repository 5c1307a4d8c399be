/*
 * Binds AppActivity's seven view fields to views found by id in the given source, and clears them
 * again. inject casts each lookup to the field's declared type. It passes findRequiredView a field
 * description to report when a view is absent. ButterKnife.inject in BaseActivity.onCreate runs
 * this after the layout is set, so the fields are filled before AppActivity's own onCreate body
 * uses them.
 */
package im.fir.android.activity;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ProgressBarIndeterminate;

import im.fir.android.R;
import im.fir.android.views.FloatingActionButton;
import im.fir.android.views.ObservableWebView;

public class AppActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, AppActivity target, Object source)
    {
        target.mWeb = ((ObservableWebView)finder.findRequiredView(source, R.id.web, "field 'mWeb'"));
        target.mToolbar = ((Toolbar)finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar'"));
        target.mLoadingProgressbar = ((ProgressBarIndeterminate)finder.findRequiredView(source, R.id.pi_dialog_progress, "field 'mLoadingProgressbar'"));
        target.mNormalPlus = ((FloatingActionButton)finder.findRequiredView(source, R.id.fab, "field 'mNormalPlus'"));
        target.mBtnRetry = ((Button)finder.findRequiredView(source, R.id.btn_retry, "field 'mBtnRetry'"));
        target.mLayoutRetry = ((FrameLayout)finder.findRequiredView(source, R.id.rl_retry, "field 'mLayoutRetry'"));
        target.mOverlay = finder.findRequiredView(source, R.id.header, "field 'mOverlay'");
    }

    /**
     * Nulls every field that inject set, dropping the activity's references to those views.
     */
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
