/*
 * Binds the login form's eight views to a LoginFragment's fields and later releases them. inject
 * looks up each view by id in source and casts it to the field's type. reset nulls the same fields
 * in the same order, so the fragment keeps no view references once its view is gone. inject must
 * run after the layout holding these ids is inflated.
 */
package im.fir.android.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.ButterKnife.Finder;

import com.cengalabs.flatui.views.FlatTextView;

import im.fir.android.R;
import im.fir.android.views.ButtonFlat;

// Generated code from Butter Knife. Do not modify!
public class LoginFragment$$ViewInjector {
  public static void inject(Finder finder, final im.fir.android.fragment.LoginFragment target, Object source) {
    View view;
    // The quoted text names the field in the error Butter Knife raises when the id is not found in
    // source. A layout missing any of these ids fails here rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mEditEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_pwd, "field 'mEditPwd'");
    target.mEditPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin'");
    target.mBtnLogin = (ButtonFlat) view;
    view = finder.findRequiredView(source, R.id.btn_weibo, "field 'mBtnWeibo'");
    target.mBtnWeibo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_qq, "field 'mBtnQq'");
    target.mBtnQq = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_github, "field 'mBtnGithub'");
    target.mBtnGithub = (ImageView) view;
    view = finder.findRequiredView(source, R.id.scroll, "field 'mScroll'");
    target.mScroll = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.text_top, "field 'mTextTop'");
    target.mTextTop = (FlatTextView) view;
  }

  /**
   * Every field set by inject is cleared here, so a field added to inject needs a matching line.
   */
  public static void reset(im.fir.android.fragment.LoginFragment target) {
    target.mEditEmail = null;
    target.mEditPwd = null;
    target.mBtnLogin = null;
    target.mBtnWeibo = null;
    target.mBtnQq = null;
    target.mBtnGithub = null;
    target.mScroll = null;
    target.mTextTop = null;
  }
}
