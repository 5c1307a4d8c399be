/*
 * Binds the feedback form's email field, content field and send button by their ids. reset clears
 * all three fields so the fragment drops its references to a destroyed layout.
 */
package im.fir.android.fragment;

import butterknife.ButterKnife.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;

import im.fir.android.R;
import im.fir.android.views.ButtonFlat;

public class FeedbackFragment$$ViewInjector {
  public static void inject(Finder finder, final FeedbackFragment target, Object source) {
    target.mEditEmail = (MaterialEditText) finder.findRequiredView(source, R.id.edit_email, "field 'mEditEmail'");
    target.mBtnSend = (ButtonFlat) finder.findRequiredView(source, R.id.btn_send, "field 'mBtnSend'");
    target.mEditContent = (MaterialEditText) finder.findRequiredView(source, R.id.edit_content, "field 'mEditContent'");
  }

  public static void reset(FeedbackFragment target) {
    target.mEditEmail = null;
    target.mBtnSend = null;
    target.mEditContent = null;
  }
}
