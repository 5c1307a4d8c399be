/*
 * Shows a feedback form with an email field, a content field and a send button, and posts the
 * entry through FirApiConnector.sendFeedback. The send button and the keyboard's Done action both
 * run the same checks through validateField, which picks its rule from the field's view id.
 * submitFeedback disables the form while the request runs and re-enables it on success or failure.
 * Success clears only the content, so the email stays filled in for the next message. The section
 * number from newInstance is read in onAttach to set the host MainActivity's title.
 */
package im.fir.android.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import im.fir.android.R;
import im.fir.android.activity.MainActivity;
import im.fir.android.app.FirApplication;
import im.fir.android.data.FirApiConnector;
import im.fir.android.utils.CommonUtils;
import im.fir.android.views.ButtonFlat;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fragment with a form for sending feedback.
 */
public class FeedbackFragment extends BaseFragment {

  /**
   * The fragment argument representing the section number for a fragment.
   */
  private static final String SECTION_NUMBER_ARG = "section_number";
  /**
   * Hold the last submitted values. They are set in submitFeedback just before the request is
   * sent.
   */
  String email;
  String content;
  @InjectView(R.id.edit_email) MaterialEditText mEditEmail;
  @InjectView(R.id.btn_send) ButtonFlat mBtnSend;
  @InjectView(R.id.edit_content) MaterialEditText mEditContent;

  /**
   * Runs the checks on every editor action, not just Done. It returns true only when feedback is
   * sent, so any other action, such as Next on a valid email with empty content, marks the error
   * and still lets the default behaviour run.
   */
  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handledHere = false;
      if (!validateField(mEditEmail)) {
        mEditEmail.setError(getString((R.string.toast_invalid_email)));
      } else if (!validateField(mEditContent)) {
        mEditContent.setError(getString((R.string.toast_empty_content)));
      } else if (EditorInfo.IME_ACTION_DONE == actionId) {
        submitFeedback();
        handledHere = true;
      }
      return handledHere;
    }
  };

  /**
   * Returns a new instance of this fragment for the given section number.
   */
  public static FeedbackFragment newInstance(int sectionNumber) {
    // The section number travels in the arguments bundle, so onAttach can read it even after the
    // fragment is recreated.
    FeedbackFragment fragment = new FeedbackFragment();
    Bundle args = new Bundle();
    args.putInt(SECTION_NUMBER_ARG, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                               @Nullable Bundle savedInstanceState) {
    // Inflated with no parent, so the layout root's own layout parameters are not applied.
    View rootView = View.inflate(getActivity(), R.layout.fragment_feedback, null);
    ButterKnife.inject(this, rootView);
    mBtnSend.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!validateField(mEditEmail)) {
          mEditEmail.setError(getString((R.string.toast_invalid_email)));
        } else if (!validateField(mEditContent)) {
          mEditContent.setError(getString((R.string.toast_empty_content)));
        } else {
          submitFeedback();
        }
      }
    });
    // Prefills the email from the current user. The stored value must not be null, and the literal
    // text "null" counts as having no email.
    FirApplication appData = (FirApplication) (getActivity().getApplicationContext());
    String storedEmail = appData.getCurrentUser().email;
    if (!storedEmail.equals("null")) {
      mEditEmail.setText(storedEmail);
    }

    mEditContent.setOnEditorActionListener(editorActionListener);
    mEditEmail.setOnEditorActionListener(editorActionListener);

    return rootView;
  }

  /**
   * Needs arguments set by newInstance and a MainActivity host. Otherwise getArguments() returns
   * null or the cast throws.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    ((MainActivity) activity).setTitleForPosition(getArguments().getInt(SECTION_NUMBER_ARG));
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  /**
   * Disables the form first so a second tap or Done press cannot send twice while a request is in
   * flight.
   */
  final void submitFeedback () {

    setFormEnabled(false);

    email = mEditEmail.getText().toString();
    content = mEditContent.getText().toString();
    String androidVersion = Build.VERSION.RELEASE;
    // Device details sent with the feedback: brand, model, Android release and app version name,
    // joined with fixed labels.
    String info = Build.BRAND + " " + Build.MODEL + " 系统版本: " + androidVersion +
        " AppVersion: " + CommonUtils.getVersionName(getActivity());
    FirApiConnector.getInstance().sendFeedback(email, content, info, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        setFormEnabled(true);
        clearContent();
        Toast.makeText(FirApplication.getContext(),
            FirApplication.getContext().getString(R.string.toast_send_feedback_success),
            Toast.LENGTH_SHORT).show();
      }

      @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        setFormEnabled(true);
        Toast.makeText(FirApplication.getContext(),
            FirApplication.getContext().getString(R.string.toast_send_feedback_fail),
            Toast.LENGTH_SHORT).show();
      }

      // Routes a failure whose body is not JSON to the JSON overload, with a null body, so the
      // form is re-enabled in that case too. The cast picks the right overload.
      @Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
      }
    });
  }

  /**
   * Email must match Patterns.EMAIL_ADDRESS, so an empty email fails. Content must be non-empty,
   * though whitespace alone passes. A field with any other id is always valid.
   */
  private boolean validateField(EditText field) {
    boolean valid = true;
    if (field.getId() == R.id.edit_email) {
      valid = Patterns.EMAIL_ADDRESS.matcher(field.getText().toString()).matches();
    } else if (field.getId() == R.id.edit_content) {
      valid = field.getText().toString().length() > 0;
    }
    return valid;
  }

  final void setFormEnabled(boolean enabled) {
    mBtnSend.setEnabled(enabled);
    mEditContent.setEnabled(enabled);
    mEditEmail.setEnabled(enabled);
  }

  /**
   * Clears only the content. The email is kept for the next submission.
   */
  final void clearContent() {
    mEditContent.setText("");
  }

}
