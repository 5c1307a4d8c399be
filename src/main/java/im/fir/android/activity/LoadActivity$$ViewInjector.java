package im.fir.android.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import im.fir.android.views.ButtonFlat;

public class LoadActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final LoadActivity target, Object source)
  {
    target.mIvPropeller = ((ImageView)finder.findRequiredView(source, 2131427438, "field 'mIvPropeller'"));
    target.mLoadTitle = ((RelativeLayout)finder.findRequiredView(source, 2131427439, "field 'mLoadTitle'"));
    target.mLL = ((LinearLayout)finder.findRequiredView(source, 2131427442, "field 'mLL'"));
    target.mBtnLogin = ((ButtonFlat)finder.findRequiredView(source, 2131427443, "field 'mBtnLogin'"));
    target.mBtnReg = ((ButtonFlat)finder.findRequiredView(source, 2131427444, "field 'mBtnReg'"));
  }

  /**
   * Nulls the same five fields so the activity stops referencing its views.
   */
  public static void reset(LoadActivity target)
  {
    target.mIvPropeller = null;
    target.mLoadTitle = null;
    target.mLL = null;
    target.mBtnLogin = null;
    target.mBtnReg = null;
  }
}
