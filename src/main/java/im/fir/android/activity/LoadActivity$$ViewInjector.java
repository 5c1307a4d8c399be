/*
 * Binds LoadActivity's five view fields to the views found by id in the given source, and clears
 * them again. findRequiredView fails on a missing id with a message naming the field. reset sets
 * every field back to null so the activity no longer holds its views.
 */
package im.fir.android.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import im.fir.android.R;
import im.fir.android.views.ButtonFlat;

public class LoadActivity$$ViewInjector
{
  /**
   * source is what the finder searches. Each cast fails if the layout holds a different view type
   * for that id.
   */
  public static void inject(ButterKnife.Finder finder, final LoadActivity target, Object source)
  {
    target.mIvPropeller = ((ImageView)finder.findRequiredView(source, R.id.ivPropeller, "field 'mIvPropeller'"));
    target.mLoadTitle = ((RelativeLayout)finder.findRequiredView(source, R.id.load_title, "field 'mLoadTitle'"));
    target.mLL = ((LinearLayout)finder.findRequiredView(source, R.id.ll, "field 'mLL'"));
    target.mBtnLogin = ((ButtonFlat)finder.findRequiredView(source, R.id.btn_signin, "field 'mBtnLogin'"));
    target.mBtnReg = ((ButtonFlat)finder.findRequiredView(source, R.id.btn_reg, "field 'mBtnReg'"));
  }

  public static void reset(LoadActivity target)
  {
    target.mIvPropeller = null;
    target.mLoadTitle = null;
    target.mLL = null;
    target.mBtnLogin = null;
    target.mBtnReg = null;
  }
}
