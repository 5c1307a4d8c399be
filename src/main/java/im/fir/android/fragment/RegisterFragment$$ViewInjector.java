/*
 * Binds the views of a RegisterFragment's layout to its fields and clears them again. inject looks
 * up each id in the given source through the Finder and casts the view to the field's type. reset
 * nulls the same ten fields, so the fragment stops holding on to a view tree it no longer shows.
 */
package im.fir.android.fragment;

import butterknife.ButterKnife.Finder;

import im.fir.android.R;

public class RegisterFragment$$ViewInjector {
  public static void inject(Finder finder, final im.fir.android.fragment.RegisterFragment target, Object source) {
    // findRequiredView fails with an error naming the quoted field if the id is missing. The cast
    // must match the widget class in the layout, or a ClassCastException is thrown.
    target.mEditEmail = (com.rengwuxian.materialedittext.MaterialEditText) finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditPwd = (com.rengwuxian.materialedittext.MaterialEditText) finder.findRequiredView(source, R.id.edit_pwd, "field 'mEditPwd'");
    target.mBtnReg = (im.fir.android.views.ButtonFlat) finder.findRequiredView(source, R.id.btn_reg, "field 'mBtnReg'");
    target.mBtnWeibo = (android.widget.ImageView) finder.findRequiredView(source, R.id.btn_weibo, "field 'mBtnWeibo'");
    target.mBtnQq = (android.widget.ImageView) finder.findRequiredView(source, R.id.btn_qq, "field 'mBtnQq'");
    target.mBtnGithub = (android.widget.ImageView) finder.findRequiredView(source, R.id.btn_github, "field 'mBtnGithub'");
    target.mCbAgree = (android.widget.CheckBox) finder.findRequiredView(source, R.id.cb_agree, "field 'mCbAgree'");
    target.mTvAgreement = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_agreement, "field 'mTvAgreement'");
    target.mScroll = (android.widget.ScrollView) finder.findRequiredView(source, R.id.scroll, "field 'mScroll'");
    target.mTextTop = (com.cengalabs.flatui.views.FlatTextView) finder.findRequiredView(source, R.id.text_top, "field 'mTextTop'");
  }

  /**
   * Must cover every field that inject sets, so a newly bound view needs a line in both methods.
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
