/*
 * Shows an email and password form and starts either a password login or a web sign-in with Weibo,
 * QQ or GitHub. onCreateView inflates the layout, binds the views, fills the fields from the
 * arguments and wires the listeners. A button click and the keyboard's Done action both check the
 * email format before attemptLogin hands the credentials to FirApplication.login. The callback of
 * that login locks the form while a request runs, unlocks it afterwards and turns error codes into
 * messages. Touching a field posts a delayed scroll through the shared handler, and onDetach
 * removes any posts still pending.
 */
package im.fir.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cengalabs.flatui.views.FlatTextView;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

import im.fir.android.R;
import im.fir.android.activity.AccountActivity;
import im.fir.android.activity.SnsWebViewActivity;
import im.fir.android.app.FirApplication;
import im.fir.android.interfaces.NetworkHandle;
import im.fir.android.utils.CommonUtils;
import im.fir.android.utils.Debug;
import im.fir.android.utils.PreferenceUtils;
import im.fir.android.utils.SnsManager;
import im.fir.android.views.ButtonFlat;

public class LoginFragment extends BaseFragment {
    private final static String TAG = "LoginFragment";

    @InjectView(R.id.edit_email)
    EditText mEditEmail;
    @InjectView(R.id.edit_pwd)
    EditText mEditPwd;
    @InjectView(R.id.btn_login)
    ButtonFlat mBtnLogin;
    @InjectView(R.id.btn_weibo)
    ImageView mBtnWeibo;
    @InjectView(R.id.btn_qq)
    ImageView mBtnQq;
    @InjectView(R.id.btn_github)
    ImageView mBtnGithub;
    @InjectView(R.id.text_top)
    FlatTextView mTextTop;
    /**
     * Not injected: it is looked up in the host activity's view rather than this fragment's
     * layout, and onDetach clears it.
     */
    ProgressBarIndeterminate mLoadingProgressbar;
    @InjectView(R.id.scroll)
    ScrollView mScroll;

    /**
     * Set from the arguments and again from the form when a login starts.
     */
    private String password;
    /**
     * onFinish saves this value as the last used login email.
     */
    String email;

    /**
     * Return an instance of this fragment.
     *
     * @param email      a {@link String}
     * @param pwd        a {@link String}
     * @return a {@link LoginFragment} instance.
     */
    public static LoginFragment newInstance(String email, String pwd) {
        LoginFragment fragment = new LoginFragment();

        // These keys must match the ones loadArguments reads.
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("pwd", pwd);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * One listener serves all four buttons and dispatches on the view id. The three sign-in
     * buttons each open SnsWebViewActivity with that provider's auth url and title. They all use
     * request code 1, so the code alone does not tell which provider was chosen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_weibo:
                    Intent intent = new Intent(getActivity(), SnsWebViewActivity.class);
                    intent.putExtra("url", SnsManager.weiboAuthUrl());
                    Debug.logDebugMessage(SnsManager.weiboAuthUrl());
                    intent.putExtra("title", getString(R.string.title_activity_weibo));
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_qq:
                    Intent qqIntent = new Intent(getActivity(), SnsWebViewActivity.class);
                    qqIntent.putExtra("url", SnsManager.qqAuthUrl());
                    Debug.logDebugMessage(SnsManager.qqAuthUrl());
                    qqIntent.putExtra("title", getString(R.string.title_activity_qq));
                    startActivityForResult(qqIntent, 1);
                    break;
                case R.id.btn_github:
                    Intent githubIntent = new Intent(getActivity(), SnsWebViewActivity.class);
                    githubIntent.putExtra("url", SnsManager.githubAuthUrl());
                    githubIntent.putExtra("title", getString(R.string.title_activity_github));
                    startActivityForResult(githubIntent, 1);
                    break;
                case R.id.btn_login:
                    if (!isInputValid(mEditEmail)) {
                        mEditEmail.setError(getString(R.string.hint_email));
                        Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getResources().getString(R.string.hint_email), Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(mEditEmail.getText()) && !TextUtils.isEmpty(mEditPwd.getText())) {
                        attemptLogin();
                    } else {
                        Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getResources().getString(R.string.error_invalid_login), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Attached to both fields. The email is checked on any editor action from either field. Only
     * IME_ACTION_DONE can start a login. The method returns true only then, so other actions such
     * as moving to the next field keep their default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean result = false;

            if (!isInputValid(mEditEmail)) {
                mEditEmail.setError(getString(R.string.hint_email));
                Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getResources().getString(R.string.hint_email), Toast.LENGTH_SHORT).show();
            } else if (EditorInfo.IME_ACTION_DONE == actionId && TextUtils.isEmpty(mEditPwd.getText())) {
                Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getResources().getString(R.string.error_invalid_login), Toast.LENGTH_SHORT).show();
            } else if (EditorInfo.IME_ACTION_DONE == actionId) {
                attemptLogin();
                result = true;
            }

            return result;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.inject must come before loadArguments and setupListeners, since both use the
        // injected fields.
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        ButterKnife.inject(this, view);
        // getActivity() is non-null during onCreateView, and the host's layout must contain
        // progress_login.
        mLoadingProgressbar =(ProgressBarIndeterminate) getActivity().findViewById(R.id.progress_login);

        loadArguments();

        setupListeners();
        Debug.logDebugMessage("onCreateView");

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Debug.logDebugMessage("onDetach");
        // Removing pending posts matters because the scroll runnable calls getActivity(), which
        // returns null after detach and would throw in getActionBarHeight.
        mLoadingProgressbar=null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.logDebugMessage("destroy");
    }

    /**
     * 设置按钮监听
     */
    private void setupListeners() {
        mEditEmail.setOnEditorActionListener(editorActionListener);
        // Returning false lets the touch still reach the EditText, so it still takes focus and
        // places the cursor.
        mEditEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollToInput();
                return false;
            }
        });
        mEditPwd.setOnEditorActionListener(editorActionListener);
        mEditPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollToInput();
                return false;
            }
        });
        mBtnGithub.setOnClickListener(clickListener);
        mBtnLogin.setOnClickListener(clickListener);
        mBtnQq.setOnClickListener(clickListener);
        mBtnWeibo.setOnClickListener(clickListener);

        // This runs after loadArguments. The saved email fills the field only when the argument
        // email was null or empty.
        String emailLast = PreferenceUtils.getString("login_email", "");
        if (TextUtils.isEmpty(email)) mEditEmail.setText(emailLast);

        mScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume the touch so the form cannot be scrolled by hand
                return true;
            }
        });
    }

    /**
     * 检查email
     */
    private boolean isInputValid(EditText view) {
        // Only the email field is checked. Any other view logs an error and counts as valid.
        boolean valid = true;

        switch (view.getId()) {
            case R.id.edit_email:
                valid = android.util.Patterns.EMAIL_ADDRESS.matcher(view.getText().toString()).matches();
                break;
            default:
                Debug.logError(TAG, "check input error");
                break;
        }

        return valid;
    }
    /**
     * 参数设置
     *
     * @param enabled for changeable;
     */
    final void setInputsEnabled(boolean enabled) {
        // Locks or unlocks every control so no second login or sign-in can start while a request
        // is running.
        mBtnWeibo.setEnabled(enabled);
        mBtnQq.setEnabled(enabled);
        mBtnGithub.setEnabled(enabled);
        mBtnLogin.setEnabled(enabled);
        mEditPwd.setEnabled(enabled);
        mEditEmail.setEnabled(enabled);
    }
    /**
     * 登陆
     */
    protected void attemptLogin() {
        // When offline, only a toast appears and no callback runs, so the form stays enabled.
        if (!CommonUtils.isNetworkAvailable()) {
            Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.network_unavailable_error_message), Toast.LENGTH_SHORT).show();
        } else {
            email = mEditEmail.getText().toString();
            password = mEditPwd.getText().toString();
            // start hides the keyboard, shows the progress bar and locks the form. onFinish and
            // onResponse undo that.
            FirApplication.login(getActivity().getApplicationContext(), email, password, new NetworkHandle(){
                @Override
                public void onFinish() {
                    // The email is saved before the activity check, so it is remembered even if
                    // the fragment has already detached.
                    PreferenceUtils.putString("login_email", email);
                    // The callback can arrive after detach, when getActivity() is null and
                    // mLoadingProgressbar has been cleared.
                    if (getActivity() == null) return;
                    setInputsEnabled(true);
                    Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.login_success_text), Toast.LENGTH_SHORT).show();
                    // The next line requires the host to be an AccountActivity, or the cast
                    // throws.
                    mLoadingProgressbar.setVisibility(View.GONE);
                    ((AccountActivity) getActivity()).finishWithResult();
                }

                @Override
                public void onResponse(String response, String errcode) {
                    if (getActivity() == null) return;
                    setInputsEnabled(true);
                    mLoadingProgressbar.setVisibility(View.GONE);
                    Debug.logDebugMessage(response);
                    // Codes "10" and "32" mean a password mismatch and "31" an unknown user. Any
                    // other code shows the server's text, or a generic message when the text is
                    // null or empty.
                    if (errcode.equals("10") || errcode.equals("32")){
                        Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.error_password_not_match_error), Toast.LENGTH_SHORT).show();
                    } else if(errcode.equals("31")) {
                        Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.error_user_not_exists_error_message), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!(response == null || response.equals("")))
                            Toast.makeText(FirApplication.getContext(), response, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void start() {
                    CommonUtils.hideKeyboard(getActivity());
                    mLoadingProgressbar.setVisibility(View.VISIBLE);
                    setInputsEnabled(false);
                }
            });
        }
    }

    /**
     *  加载参数并显示到界面
     */
    private void loadArguments() {
        // Expects the arguments set by newInstance. The fields get the given values, which may be
        // null.
        Bundle args = getArguments();
        email = args.getString("email");
        password = args.getString("pwd");

        mEditEmail.setText(email);
        mEditPwd.setText(password);
    }

    /**
     * Handles no messages. It serves only to post the delayed scroll and to cancel it in onDetach.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * 上推滚动
     */
    final void scrollToInput() {
        //先发送,然后等待0.3秒
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view scrolls past the top text and one action bar height. For example, 120
                // px plus 56 px gives a scroll to y 176.
                int scrollUp = mTextTop.getHeight() + getActionBarHeight();

                mScroll.smoothScrollTo(0, scrollUp);
            }
        }, 300);
    }

    /**
     * Reads actionBarSize from the activity's theme in pixels, or -1 when it is not set.
     */
    final int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] attributes = new int[]{R.attr.actionBarSize};
        TypedArray array = getActivity().obtainStyledAttributes(tv.data, attributes);
        int actionBarSize = array.getDimensionPixelSize(0, -1);
        // The TypedArray must not be used after recycle, so the size is read before it.
        array.recycle();
        return actionBarSize;
    }
}
