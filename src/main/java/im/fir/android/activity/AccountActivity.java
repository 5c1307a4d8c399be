/*
 * Hosts the sign-in and sign-up forms as swappable fragments in one container, and a menu item
 * switches between them while carrying the typed email and password across. The mode string
 * "login" or "reg" comes from the launching Intent, or from saved state on recreation, and decides
 * which fragment showFragment builds. When a result comes back with a cookie, the activity fetches
 * the user. On HTTP 200 it stores the token and user parsed from the reply and finishes with
 * RESULT_OK.
 */
package im.fir.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;

import im.fir.android.R;
import im.fir.android.data.FirApiConnector;
import im.fir.android.fragment.LoginFragment;
import im.fir.android.fragment.RegisterFragment;
import im.fir.android.module.AccessToken;
import im.fir.android.module.User;
import im.fir.android.utils.Debug;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import android.widget.Toast;

public class AccountActivity extends BaseActivity {

    private final String TAG = "AccountActivity";
    public static final String LOGIN_EMAIL = "login_email";
    public static final String LOGIN_PWD = "login_pwd";
    public static final String REG_EMAIL = "reg_email";
    public static final String REG_PWD = "reg_pwd";

    /**
     * Current form mode, "login" or "reg". onOptionsItemSelected flips it and onSaveInstanceState
     * stores it.
     */
    private String type;
    /**
     * Together with pwd, this holds the last values that readForm took from the visible form or
     * that were restored from saved state; both stay null until one of those happens.
     */
    private String email;
    private String pwd;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "type" extra in the launching Intent. After recreation, showFragment replaces
        // it with the saved value.
        type = getIntent().getExtras().getString("type");
        showFragment(type ,savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_account_main;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        // In "reg" mode the toggle item gets the have_no_account title, so it names the other
        // form.
        if (type.equals("reg")) menu.findItem(R.id.account_to_register_text).setTitle(getString(R.string.have_no_account));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        int id = item.getItemId();

        if (id==R.id.account_to_register_text){
            Debug.logDebugMessage("click");
            // The fields are read before the swap so that the new fragment is built with what the
            // user already typed.
            readForm();
            if (type.equals("login")) {
                type = "reg";
                Debug.logDebugMessage("reg");
                fragment = RegisterFragment.newInstance(email,pwd);
                item.setTitle(getString(R.string.have_no_account));
                getSupportActionBar().setTitle(getString(R.string.account_to_register));
            }else if (type.equals("reg")) {
                type = "login";
                Debug.logDebugMessage("login");
                fragment = LoginFragment.newInstance(email,pwd);
                item.setTitle(getString(R.string.have_account));
                getSupportActionBar().setTitle(getString(R.string.account_to_login));
            }
            // Each branch above sets fragment, and replace swaps out the current form with a slide
            // animation.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.account_main_container, fragment).commit();
        }else if (id == android.R.id.home){
            finish();
        }else{
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    private void showFragment(String formType, Bundle bundle){
        if (bundle!=null) {
            // On recreation the saved mode takes precedence over the Intent and the saved fields
            // prefill the rebuilt form. Assigning type here keeps later menu toggles in step with
            // the shown form.
            formType = type = bundle.getString("type");
            email = bundle.getString("email");
            pwd = bundle.getString("pwd");
        }
        if (formType.equals("login")) {
            fragment = LoginFragment.newInstance(email,pwd);
        }else if (formType.equals("reg")) {
            fragment = RegisterFragment.newInstance(email,pwd);
        }
        // This is the same transaction the menu toggle uses, so recreation also replaces whatever
        // fragment already sits in the container.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.account_main_container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled, and its Intent must carry a "cookie" extra, which
        // fetchUser sends to get the account.
        if (resultCode==RESULT_OK) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_on_loading));
            String cookie = data.getExtras().getString("cookie");
            Debug.logDebug("cookie", "received");

            final FirApiConnector api = FirApiConnector.getInstance();
            api.fetchUser(getApplicationContext(), cookie, new JsonHttpResponseHandler(){

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Debug.logDebug("res", response.toString());
                    // The token and the user are both parsed from this one response body and saved
                    // before finishing. Other success codes do nothing here.
                    if (statusCode==200) {
                        AccessToken.fromJson(response).save();
                        User.fromJson(response).save();
                        progressDialog.dismiss();
                        finishWithResult();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    progressDialog.dismiss();
                    if (errorResponse == null) return;
                    Debug.logDebug("err", errorResponse.toString());
                    // Shows the error body's "message" to the user. A body without that key (or
                    // none at all) ends without a toast.
                    try {
                        String msg = errorResponse.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The plain-text failure path is forwarded with a null body, so it only
                    // dismisses the dialog and shows no toast. The cast selects the JSONObject
                    // overload above.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are read first so that the stored keys "type", "email" and "pwd" match what
        // showFragment reads back.
        readForm();
        outState.putString("type",type);
        outState.putString("email",email);
        outState.putString("pwd",pwd);
    }

    /**
     * Keeps what the shown form holds, so it goes to the next form and survives recreation.
     */
    private void readForm() {
        email = ((EditText) findViewById(R.id.edit_email)).getText().toString();
        pwd = ((EditText) findViewById(R.id.edit_pwd)).getText().toString();
    }

    /**
     * Hands an empty RESULT_OK Intent to the caller. The login state itself lives in the saved
     * AccessToken and User.
     */
    public void finishWithResult(){
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

}
