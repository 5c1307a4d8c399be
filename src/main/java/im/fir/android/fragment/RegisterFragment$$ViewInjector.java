package im.fir.android.fragment;

import butterknife.ButterKnife.Finder;

public class RegisterFragment$$ViewInjector {
  /**
   * findRequiredView throws if a view is missing. The quoted field name appears in that error, so
   * each view in the layout must exist.
   */
  public static void inject(Finder finder, final im.fir.android.fragment.RegisterFragment target, Object source) {
    target.mEditEmail = (com.rengwuxian.materialedittext.MaterialEditText) finder.findRequiredView(source, 2131427472, "field 'mEditEmail'");
    target.mEditPwd = (com.rengwuxian.materialedittext.MaterialEditText) finder.findRequiredView(source, 2131427476, "field 'mEditPwd'");
    target.mBtnReg = (im.fir.android.views.ButtonFlat) finder.findRequiredView(source, 2131427444, "field 'mBtnReg'");
    target.mBtnWeibo = (android.widget.ImageView) finder.findRequiredView(source, 2131427477, "field 'mBtnWeibo'");
    target.mBtnQq = (android.widget.ImageView) finder.findRequiredView(source, 2131427478, "field 'mBtnQq'");
    target.mBtnGithub = (android.widget.ImageView) finder.findRequiredView(source, 2131427479, "field 'mBtnGithub'");
    target.mCbAgree = (android.widget.CheckBox) finder.findRequiredView(source, 2131427482, "field 'mCbAgree'");
    target.mTvAgreement = (android.widget.TextView) finder.findRequiredView(source, 2131427483, "field 'mTvAgreement'");
    target.mScroll = (android.widget.ScrollView) finder.findRequiredView(source, 2131427475, "field 'mScroll'");
    target.mTextTop = (com.cengalabs.flatui.views.FlatTextView) finder.findRequiredView(source, 2131427440, "field 'mTextTop'");
  }

  /**
   * Clears every injected reference so the fragment holds no views once they are released.
   */
  public static void reset(im.fir.android.fragment.RegisterFragment target) {
    target.mEditEmail = null;
    target.mEditPwd = null;
    target.mBtnReg = null;
    target.mBtnWeibo = null;
    target.mBtnQq = null;
    target.mBtnGithub = null;
    target.mCbAgree = null;
    target.mTvAgreement = null;
    target.mScroll = null;
    target.mTextTop = null;
  }
}
