/*
 * Shows a sign-up form for email and password, prefilled from the arguments given to newInstance.
 * From it the user can start an email registration or open a third-party sign-in in a web view.
 * The register button and the keyboard action run the same checks before doRegister: email format,
 * non-blank fields and the ticked agreement box. doRegister passes the request to
 * FirApplication.signUp, whose callbacks disable the form and show the progress bar at start, and
 * restore both on response or finish. Touching either field schedules a delayed scroll through a
 * shared Handler, which onDetach clears.
 */
package im.fir.android.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cengalabs.flatui.views.FlatTextView;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.rengwuxian.materialedittext.MaterialEditText;

import im.fir.android.R;
import im.fir.android.activity.AccountActivity;
import im.fir.android.activity.SnsWebViewActivity;
import im.fir.android.app.FirApplication;
import im.fir.android.interfaces.NetworkHandle;
import im.fir.android.utils.CommonUtils;
import im.fir.android.utils.Debug;
import im.fir.android.utils.SnsManager;
import im.fir.android.views.ButtonFlat;

public class RegisterFragment extends BaseFragment {

    /**
     * Tag for the error logged by isEmailValid.
     */
    private static final String TAG = "RegisterFragment";
    /**
     * Filled from the arguments by loadArguments, then overwritten with the typed text in
     * doRegister.
     */
    private String email, password;
    /**
     * Belongs to the host activity's layout, not this fragment's. It is looked up in onCreateView
     * and set to null in onDetach.
     */
    ProgressBarIndeterminate mLoadingProgressbar;
    /**
     * Bound by ButterKnife.inject in onCreateView from the fragment_register layout.
     */
    @InjectView(R.id.edit_email) MaterialEditText mEditEmail;
    @InjectView(R.id.edit_pwd) MaterialEditText mEditPwd;
    @InjectView(R.id.btn_reg) ButtonFlat mBtnReg;
    @InjectView(R.id.btn_weibo) ImageView mBtnWeibo;
    @InjectView(R.id.btn_qq) ImageView mBtnQq;
    @InjectView(R.id.btn_github) ImageView mBtnGithub;
    @InjectView(R.id.cb_agree) CheckBox mCbAgree;
    @InjectView(R.id.tv_agreement) TextView mTvAgreement;
    @InjectView(R.id.scroll) ScrollView mScroll;
    @InjectView(R.id.text_top) FlatTextView mTextTop;

    /**
     * Puts email and pwd in the argument bundle under the keys "email" and "pwd", which
     * loadArguments reads back. Unlike constructor parameters, arguments survive when the
     * framework re-creates the fragment.
     */
    public static RegisterFragment newInstance(String email, String pwd) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("pwd", pwd);
        registerFragment.setArguments(args);
        return registerFragment;
    }
    /**
     * Shared by the register button and the three sign-in buttons, and dispatches on the clicked
     * view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 用户注册
                case R.id.btn_reg:
                    if (!isEmailValid(mEditEmail)) {
                        mEditEmail.setError(getString(R.string.error_field_email_format));
                        Toast.makeText(FirApplication.getContext(),
                                FirApplication.getContext().getResources()
                                        .getString(R.string.error_field_email_format), Toast.LENGTH_SHORT).show();
                    } else {
                        // 邮箱和密码都不能为空
                        if (mEditEmail.getText().toString().trim().equals("") || mEditPwd.getText().toString().trim().equals("")) {
                            Toast.makeText(FirApplication.getContext(),
                                    FirApplication.getContext().getResources()
                                            .getString(R.string.emailNotNull), Toast.LENGTH_SHORT).show();
                            // Returning here instead of breaking has the same effect, since
                            // nothing follows the switch.
                            return;
                        }
                        if (!mCbAgree.isChecked()) {
                            Toast.makeText(FirApplication.getContext(),
                                    FirApplication.getContext().getResources()
                                            .getString(R.string.click_aggree_info), Toast.LENGTH_SHORT).show();
                        } else {
                            doRegister();
                        }
                    }
                    break;
                // Each sign-in button opens SnsWebViewActivity with a provider url and a title.
                // All three use request code 1, so the code alone doesn't tell the providers
                // apart.
                case R.id.btn_github:
                    Intent intent = new Intent(getActivity(), SnsWebViewActivity.class);
                    intent.putExtra("url", SnsManager.githubAuthUrl());
                    intent.putExtra("title", getString(R.string.sign_in_with_github));
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_weibo:
                    Intent weiboIntent = new Intent(getActivity(), SnsWebViewActivity.class);
                    weiboIntent.putExtra("url", SnsManager.weiboAuthUrl());
                    Debug.logDebugMessage(SnsManager.weiboAuthUrl());
                    weiboIntent.putExtra("title", getString(R.string.sign_in_with_weibo));
                    startActivityForResult(weiboIntent, 1);
                    break;
                case R.id.btn_qq:
                    Intent qqIntent = new Intent(getActivity(), SnsWebViewActivity.class);
                    qqIntent.putExtra("url", SnsManager.qqAuthUrl());
                    Debug.logDebugMessage(SnsManager.qqAuthUrl());
                    qqIntent.putExtra("title", getString(R.string.sign_in_with_qq));
                    startActivityForResult(qqIntent, 1);
                    break;
            }
        }
    };
    /**
     * Set on both fields. It returns true only after starting registration, telling the framework
     * the action was consumed. Returning false leaves the default handling of the action in place.
     */
    private TextView.OnEditorActionListener editorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Email format, blank fields and agreement are checked on every editor action, before
            // actionId is looked at. So an invalid email shows the toast even for actions that
            // don't submit.
            if (!isEmailValid(mEditEmail)) {
                mEditEmail.setError(FirApplication.getContext()
                        .getString(R.string.error_field_email_format));
                Toast.makeText(FirApplication.getContext(),
                        FirApplication.getContext().getResources()
                                .getString(R.string.error_field_email_format), Toast.LENGTH_SHORT).show();
                return false;
            } else if (mEditEmail.getText().toString().trim().equals("") || mEditPwd.getText().toString().trim().equals("")) {
                Toast.makeText(FirApplication.getContext(),
                        FirApplication.getContext().getResources()
                                .getString(R.string.emailNotNull), Toast.LENGTH_SHORT).show();
                return false;
            }else if(!mCbAgree.isChecked()){
                Toast.makeText(FirApplication.getContext(),
                        FirApplication.getContext().getResources()
                                .getString(R.string.click_aggree_info), Toast.LENGTH_SHORT).show();
                return false;
            } else if (EditorInfo.IME_ACTION_DONE == actionId) {
                doRegister();
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Must run before loadArguments and setupListeners, which use the bound fields.
        ButterKnife.inject(this, view);
        // The host layout must contain loading_progressbar, because the callbacks in doRegister
        // use it without a null check.
        mLoadingProgressbar = (ProgressBarIndeterminate) getActivity().findViewById(R.id.loading_progressbar);
        loadArguments();
        setupListeners();
        return view;
    }

    private void setupListeners() {
        // Html.fromHtml renders the markup in the agreement string as styled text.
        mTvAgreement.setText(Html.fromHtml(getResources().getString(R.string.click_aggree)));
        mEditEmail.setOnEditorActionListener(editorActionListener);
        // Returning false lets the touch still reach the field, so focus and cursor placement work
        // as usual while the scroll is scheduled.
        mEditEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                scrollToInput();
                return false;
            }
        });
        mEditPwd.setOnEditorActionListener(editorActionListener);
        mEditPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                scrollToInput();
                return false;
            }
        });
        mBtnGithub.setOnClickListener(clickListener);
        mBtnReg.setOnClickListener(clickListener);
        mBtnQq.setOnClickListener(clickListener);
        mBtnWeibo.setOnClickListener(clickListener);
        // Consuming every touch keeps the user from dragging the ScrollView. It moves only through
        // smoothScrollTo in scrollToInput.
        mScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private boolean isEmailValid(EditText editText) {
        boolean isValid = true;
        int id = editText.getId();
        if (id == R.id.edit_email) {
            String emailInput = editText.getText().toString();
            isValid = Patterns.EMAIL_ADDRESS.matcher(emailInput).matches();
        } else {
            Debug.logError(TAG, "check input error");
        }
        return isValid;
    }

    /**
     * With no network, only a toast is shown and the form is left enabled.
     */
    protected void doRegister() {
        if (!CommonUtils.isNetworkAvailable()) {
            Toast.makeText(FirApplication.getContext(),
                    FirApplication.getContext().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        } else {
            // Text is sent as typed, without the trim used by the blank checks.
            email = mEditEmail.getText().toString();
            password = mEditPwd.getText().toString();
            FirApplication.signUp(getActivity().getApplicationContext(), email, password, new NetworkHandle() {
                @Override
                public void start() {
                    //hide keyboard
                    CommonUtils.hideKeyboard(getActivity());
                    // Disabling the form in start blocks a second submission while the request is
                    // running.
                    mLoadingProgressbar.setVisibility(View.VISIBLE);
                    setFormEnabled(false);
                }

                @Override
                public void onResponse(String response,String status) {
                    // The callback may arrive after the fragment has left its activity.
                    // getActivity() is then null, and nothing is touched.
                    if (getActivity() == null) return;
                    setFormEnabled(true);
                    mLoadingProgressbar.setVisibility(View.GONE);
                    // A status of "61" shows the localized email_registered message. Any other
                    // status shows the response text as received.
                    if (status.equals("61")) {
                        Toast.makeText(FirApplication.getContext(),
                                FirApplication.getContext().getString(R.string.email_registered), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FirApplication.getContext(), response, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    // On success the host is cast to AccountActivity to finish with a result, so
                    // this fragment must be hosted by that activity.
                    if (getActivity() == null) return;
                    setFormEnabled(true);
                    Toast.makeText(FirApplication.getContext(),
                            FirApplication.getContext().getString(R.string.success_to_request_sign_up_email), Toast.LENGTH_SHORT).show();
                    mLoadingProgressbar.setVisibility(View.GONE);
                    ((AccountActivity)getActivity()).finishWithResult();
                }
            });
        }
    }


    /**
     * Needs the arguments set by newInstance: a fragment built any other way has no bundle, and
     * args.getString would throw.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        email = args.getString("email");
        password = args.getString("pwd");
        mEditEmail.setText(email);
        mEditPwd.setText(password);
    }

    @Override
    public void onDetach() {
        // Drops the reference into the host activity's views.
        mLoadingProgressbar = null;
        // Passing null removes every pending callback and message, including a scroll queued by
        // scrollToInput that would otherwise run after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Toggles the buttons and text fields but not the agreement checkbox.
     */
    final void setFormEnabled(boolean enable) {
        mBtnWeibo.setEnabled(enable);
        mBtnQq.setEnabled(enable);
        mBtnGithub.setEnabled(enable);
        mBtnReg.setEnabled(enable);
        mEditPwd.setEnabled(enable);
        mEditEmail.setEnabled(enable);
    }

    /**
     * handleMessage only defers to the superclass. The handler serves to post delayed Runnables on
     * the thread that created it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Runs 300 ms after the touch and scrolls to the header height plus the action bar height. For
     * example, a 120 px header and a 168 px action bar give y = 288.
     */
    final void scrollToInput() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScroll.smoothScrollTo(0, mTextTop.getHeight() + getActionBarSize());
            }
        }, 300);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, giving -1 if the attribute isn't
     * set. The TypedArray is recycled before returning, as its API requires.
     */
    final int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[] { R.attr.actionBarSize };
        TypedArray array = getActivity().obtainStyledAttributes(
                typedValue.data, attribute);
        int size = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return size;
    }
}
