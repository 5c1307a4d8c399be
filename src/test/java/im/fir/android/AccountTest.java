/*
 * Drives the sign-in and registration screens of AccountActivity against the local server started
 * by Hosts.server, and checks the toasts, the stored User and AccessToken, and the session cookie.
 * Each form test fills the email and password fields, taps a button through tapForToast and then
 * reads the newest toast, so every check waits for its own answer. The third-party tests follow
 * one sign-in through AccountActivity, SnsWebViewActivity and back. Each test starts signed out,
 * because the setup clears the connector's cookie store.
 */
package im.fir.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import im.fir.android.activity.AccountActivity;
import im.fir.android.activity.SnsWebViewActivity;
import im.fir.android.data.FirApiConnector;
import im.fir.android.fragment.LoginFragment;
import im.fir.android.fragment.RegisterFragment;
import im.fir.android.module.AccessToken;
import im.fir.android.module.User;
import im.fir.android.utils.SnsManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /**
   * Runs before each test. It makes sure the server is up and empties the shared cookie store, so
   * a session from an earlier test cannot make a later test look signed in.
   */
  @Before public void signedOut() throws Exception {
    Hosts.server();
    FirApiConnector.getInstance().cookieStore.clear();
  }

  /**
   * The "type" extra picks the form, "login" or "reg". setup() runs the activity through create,
   * start and resume, so its views can be found at once.
   */
  private static ActivityController<AccountActivity> open(String type) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("type", type);
    return Robolectric.buildActivity(AccountActivity.class, intent).setup();
  }

  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** Taps the button and waits for the next toast; returns its text. */
  private static String tapForToast(Activity activity, int button) throws Exception {
    final int before = ShadowToast.shownToastCount();
    activity.findViewById(button).performClick();
    Hosts.await(() -> ShadowToast.shownToastCount() > before);
    return ShadowToast.getTextOfLatestToast();
  }

  private static void fill(Activity activity, String email, String pwd) {
    ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
    ((EditText) activity.findViewById(R.id.edit_pwd)).setText(pwd);
  }

  @Test public void signInChecksTheFormAndTheServerAnswers() throws Exception {
    AccountActivity activity = open("login").get();
    // Opening the form must log nothing under the "FlatUI" tag.
    assertTrue(ShadowLog.getLogsForTag("FlatUI").isEmpty());
    fill(activity, "not-an-email", "x");
    // Each check below fixes one field and breaks another, in this order: a malformed email, an
    // empty password, a wrong password and an unknown user. Each case has its own message, and the
    // malformed email also sets an error on the email field.
    assertEquals(string(R.string.hint_email), tapForToast(activity, R.id.btn_login));
    assertNotNull(((EditText) activity.findViewById(R.id.edit_email)).getError());
    fill(activity, "demo@example.com", "");
    assertEquals(string(R.string.error_invalid_login), tapForToast(activity, R.id.btn_login));
    fill(activity, "demo@example.com", "wrong");
    assertEquals(string(R.string.error_password_not_match_error), tapForToast(activity, R.id.btn_login));
    fill(activity, "nobody@example.com", "secret123");
    assertEquals(string(R.string.error_user_not_exists_error_message), tapForToast(activity, R.id.btn_login));
    // None of the failed attempts may store a user.
    assertNull(User.findFirst());

    fill(activity, "demo@example.com", "secret123");
    assertEquals(string(R.string.login_success_text), tapForToast(activity, R.id.btn_login));
    assertEquals("Demo", User.findFirst().name);
    assertNotNull(AccessToken.findFirst().token);
    // After a good sign-in the first cookie in the connector's store is the session cookie, and
    // the activity finishes with RESULT_OK.
    assertEquals("fir_session", FirApiConnector.getInstance().cookieStore.getCookies().get(0).getName());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test public void registerChecksTheFormAndSignsIn() throws Exception {
    AccountActivity activity = open("reg").get();
    fill(activity, "bad", "secret");
    // Registration is checked in this order: email format, a whitespace-only password (which gives
    // the emailNotNull message), the agreement box left unticked, and an email that is already
    // registered.
    assertEquals(string(R.string.error_field_email_format), tapForToast(activity, R.id.btn_reg));
    fill(activity, "new@example.com", "  ");
    assertEquals(string(R.string.emailNotNull), tapForToast(activity, R.id.btn_reg));
    fill(activity, "new@example.com", "secret");
    assertEquals(string(R.string.click_aggree_info), tapForToast(activity, R.id.btn_reg));
    ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
    fill(activity, "new@example.com", "");
    // The Done key on the password field runs the same check as the button. The empty password is
    // rejected before any request, so the toast count goes up by exactly one without waiting.
    int before = ShadowToast.shownToastCount();
    ((EditText) activity.findViewById(R.id.edit_pwd)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals(before + 1, ShadowToast.shownToastCount());
    assertEquals(string(R.string.emailNotNull), ShadowToast.getTextOfLatestToast());
    fill(activity, "demo@example.com", "secret");
    assertEquals(string(R.string.email_registered), tapForToast(activity, R.id.btn_reg));

    fill(activity, "new@example.com", "secret");
    assertEquals(string(R.string.success_to_request_sign_up_email), tapForToast(activity, R.id.btn_reg));
    // A new registration also signs the user in, so a User and an AccessToken are both stored.
    assertEquals("new@example.com", User.findFirst().email);
    assertNotNull(AccessToken.findFirst());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test public void menuSwitchesFormsAndTheChoiceSurvivesRecreation() {
    ActivityController<AccountActivity> controller = open("login");
    assertTrue(fragment(controller.get()) instanceof LoginFragment);
    fill(controller.get(), "demo@example.com", "");
    // The same menu item switches between the two forms. Idling the main looper lets the posted
    // fragment transaction run before the check.
    shadowOf(controller.get()).clickMenuItem(R.id.account_to_register_text);
    shadowOf(controller.get().getMainLooper()).idle();
    assertTrue(fragment(controller.get()) instanceof RegisterFragment);

    // The typed email is carried over to the other form.
    assertEquals("demo@example.com", ((EditText) controller.get().findViewById(R.id.edit_email)).getText().toString());

    ((EditText) controller.get().findViewById(R.id.edit_email)).setText("new@example.com");
    // recreate() destroys the activity and builds it again. The register form and the edited email
    // must both survive.
    controller.recreate();
    shadowOf(controller.get().getMainLooper()).idle();
    assertTrue(fragment(controller.get()) instanceof RegisterFragment);
    assertEquals("new@example.com", ((EditText) controller.get().findViewById(R.id.edit_email)).getText().toString());
    shadowOf(controller.get()).clickMenuItem(R.id.account_to_register_text);
    shadowOf(controller.get().getMainLooper()).idle();
    assertTrue(fragment(controller.get()) instanceof LoginFragment);
    assertEquals("new@example.com", ((EditText) controller.get().findViewById(R.id.edit_email)).getText().toString());
  }

  /**
   * In both halves the activity is destroyed right after the click, before the answer arrives, and
   * the answer must still be stored.
   */
  @Test public void answersArrivingAfterTheFormLeftAreStillStored() throws Exception {
    ActivityController<AccountActivity> login = open("login");
    fill(login.get(), "demo@example.com", "secret123");
    login.get().findViewById(R.id.btn_login).performClick();
    login.pause().stop().destroy();
    Hosts.await(() -> User.findFirst() != null);

    // Clears the user from the login half, so the next wait only passes once the registration
    // answer has been stored.
    User.deleteAll();
    ActivityController<AccountActivity> reg = open("reg");
    fill(reg.get(), "new-gone@example.com", "secret");
    ((CheckBox) reg.get().findViewById(R.id.cb_agree)).setChecked(true);
    reg.get().findViewById(R.id.btn_reg).performClick();
    reg.pause().stop().destroy();
    Hosts.await(() -> User.findFirst() != null);
  }

  private static Fragment fragment(AccountActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.account_main_container);
  }

  @Test public void thirdPartySignInHandsTheCookieBackAndFetchesTheUser() throws Exception {
    // Pairs each third-party button with the auth URL it must hand to SnsWebViewActivity.
    Object[][] buttons = {{R.id.btn_weibo, SnsManager.weiboAuthUrl()}, {R.id.btn_qq, SnsManager.qqAuthUrl()},
        {R.id.btn_github, SnsManager.githubAuthUrl()}};
    for (String type : new String[] {"reg", "login"}) {
      AccountActivity form = open(type).get();
      for (Object[] button : buttons) {
        form.findViewById((Integer) button[0]).performClick();
        Intent sns = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SnsWebViewActivity.class.getName(), sns.getComponent().getClassName());
        // The form type is used as the assertion message, so a failure shows which form was wrong.
        assertEquals(type, button[1], sns.getStringExtra("url"));
      }
    }

    AccountActivity account = open("login").get();
    account.findViewById(R.id.btn_weibo).performClick();
    Intent sns = shadowOf(account).getNextStartedActivityForResult().intent;
    assertEquals(SnsWebViewActivity.class.getName(), sns.getComponent().getClassName());
    assertEquals(SnsManager.weiboAuthUrl(), sns.getStringExtra("url"));

    // Builds the web activity from the exact intent the button started, and checks that it loads
    // the auth URL.
    SnsWebViewActivity web = Robolectric.buildActivity(SnsWebViewActivity.class, sns).setup().get();
    WebView view = (WebView) web.findViewById(R.id.webview);
    assertEquals(SnsManager.weiboAuthUrl(), shadowOf(view).getLastLoadedUrl());

    // The provider redirects to the service's callback, which signs the user in with a cookie.
    HttpURLConnection callback = (HttpURLConnection)
        new URL("http://127.0.0.1:18080/api/v2/oauth/sina/callback?code=abc").openConnection();
    // Redirects are turned off so that the 302 and its Set-Cookie header can be read directly.
    callback.setInstanceFollowRedirects(false);
    assertEquals(302, callback.getResponseCode());
    String userInfo = "http://service.example/user/info";
    // as a session cookie, the way a sign-in usually sets it
    CookieManager.getInstance().setCookie(userInfo, callback.getHeaderField("Set-Cookie").replaceAll(";\\s*Expires=[^;]*", ""));
    WebViewClient client = shadowOf(view).getWebViewClient();
    // Reaching the user info page makes the web activity return RESULT_OK with the cookie in the
    // "cookie" extra.
    client.onPageStarted(view, userInfo, null);
    assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    Intent result = shadowOf(web).getResultIntent();
    assertTrue(result.getStringExtra("cookie").startsWith("fir_session="));

    // Hands that result to AccountActivity, as if the web activity had finished. The activity then
    // fetches the user with the cookie, closes its progress dialog and finishes.
    shadowOf(account).receiveResult(sns, Activity.RESULT_OK, result);
    Hosts.await(() -> account.isFinishing());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("sina_abc@oauth.local", User.findFirst().email);
    assertNotNull(AccessToken.findFirst().token);
    assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
  }

  /**
   * An unknown session cookie makes the server answer with a message, and that message is shown as
   * the toast.
   */
  @Test public void thirdPartySignInWithABadCookieToastsTheServerMessage() throws Exception {
    final AccountActivity account = open("login").get();
    account.findViewById(R.id.btn_github).performClick();
    Intent sns = shadowOf(account).getNextStartedActivityForResult().intent;
    final int before = ShadowToast.shownToastCount();
    shadowOf(account).receiveResult(sns, Activity.RESULT_OK,
        new Intent().putExtra("cookie", "fir_session=unknown"));
    Hosts.await(() -> ShadowToast.shownToastCount() > before);
    assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
    assertNull(User.findFirst());

    // a failure without a JSON body closes the progress dialog too
    final Dialog first = ShadowDialog.getLatestDialog();
    // Points the FIR_API_BASE meta-data at a server that answers 502 with plain text, so the
    // failure has no JSON body.
    Hosts.meta("FIR_API_BASE", Hosts.answering(502, "Bad Gateway"));
    shadowOf(account).receiveResult(sns, Activity.RESULT_OK, new Intent().putExtra("cookie", "fir_session=unknown"));
    // Waits for a dialog other than the first attempt's, because that one is already closed and
    // would pass the check at once.
    Hosts.await(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());
    assertNull(User.findFirst());
  }

  /**
   * The test relies on qqAuthUrl() giving the same state on each call in one run. A callback with
   * that state keeps the activity open, and any other state finishes it with result 0.
   */
  @Test public void qqCallbackMustBringBackTheStateThisRunSent() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsWebViewActivity.class)
        .putExtra("url", SnsManager.qqAuthUrl()).putExtra("title", "QQ");
    SnsWebViewActivity web = Robolectric.buildActivity(SnsWebViewActivity.class, intent).setup().get();
    WebView view = (WebView) web.findViewById(R.id.webview);
    WebViewClient client = shadowOf(view).getWebViewClient();
    String callback = "http://service.example/api/v2/oauth/qq/callback?code=abc&state=";
    client.onPageStarted(view, callback + Uri.parse(SnsManager.qqAuthUrl()).getQueryParameter("state"), null);
    assertFalse(web.isFinishing());
    client.onPageStarted(view, callback + "Service.example", null);
    assertEquals(0, shadowOf(web).getResultCode());
    assertTrue(web.isFinishing());
  }

  /**
   * Cookies are removed after setup, so the user info page has no cookie to read. The activity
   * then shows the failure toast and finishes with result 0.
   */
  @Test public void authPageWithoutCookieReportsAnErrorAndResultZero() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsWebViewActivity.class)
        .putExtra("url", SnsManager.githubAuthUrl()).putExtra("title", "GitHub");
    SnsWebViewActivity web = Robolectric.buildActivity(SnsWebViewActivity.class, intent).setup().get();
    CookieManager.getInstance().removeAllCookie();
    WebView view = (WebView) web.findViewById(R.id.webview);
    shadowOf(view).getWebViewClient().onPageStarted(view, "http://service.example/user/info", null);
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("授权失败，请稍候重试。"));
    assertEquals(0, shadowOf(web).getResultCode());
    assertTrue(web.isFinishing());
  }
}
