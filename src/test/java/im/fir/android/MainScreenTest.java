package im.fir.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import im.fir.android.activity.AppActivity;
import im.fir.android.activity.FirWebActivity;
import im.fir.android.activity.LoadActivity;
import im.fir.android.activity.MainActivity;
import im.fir.android.app.FirApplication;
import im.fir.android.fragment.FeedbackFragment;
import im.fir.android.fragment.MyAppFragment;
import im.fir.android.fragment.PreferenceFragment;
import im.fir.android.interfaces.NetworkHandle;
import im.fir.android.module.AccessToken;
import im.fir.android.module.App;
import im.fir.android.module.User;
import im.fir.android.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Before public void signIn() throws Exception {
    Hosts.server();
    signIn("demo@example.com", "secret123");
  }

  /** Signs in through the app's own request, as the sign-in form does. */
  static void signIn(String email, String pwd) throws Exception {
    final boolean[] done = new boolean[1];
    NetworkHandle handle = new NetworkHandle() {
      @Override public void onResponse(String data, String code) { throw new AssertionError(data); }
      @Override public void onFinish() { done[0] = true; }
      @Override public void start() {}
    };
    if (email.startsWith("new")) FirApplication.signUp(RuntimeEnvironment.getApplication(), email, pwd, handle);
    else FirApplication.login(RuntimeEnvironment.getApplication(), email, pwd, handle);
    Hosts.await(() -> done[0]);
  }

  private static MainActivity open() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("user", User.findFirst());
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  private static Fragment section(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private static void select(MainActivity activity, int position) {
    ListView list = (ListView) activity.findViewById(R.id.drawer_list);
    list.performItemClick(null, position - 1, position - 1);
    shadowOf(activity.getMainLooper()).idle();
  }

  private static RecyclerView listWithRows(MainActivity activity, final int rows) throws Exception {
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
    Hosts.await(() -> list.getAdapter().getItemCount() == rows + 1);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list;
  }

  private static Intent next(Activity activity, Class<?> type) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test public void mainScreenShowsTheUserTheAppsSectionAndBackClosesTheDrawer() {
    MainActivity activity = open();
    assertEquals("Demo", ((TextView) activity.findViewById(R.id.drawer_user_name)).getText().toString());
    assertEquals("demo@example.com", ((TextView) activity.findViewById(R.id.drawer_user_email)).getText().toString());
    assertTrue(section(activity) instanceof MyAppFragment);
    activity.invalidateOptionsMenu();
    shadowOf(activity.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.title_my_apps), activity.getSupportActionBar().getTitle());

    ((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
  }

  @Test public void appsAreFetchedStoredAndListedAndRowsOpenTheAppOrItsInstallPage() throws Exception {
    MainActivity activity = open();
    RecyclerView list = listWithRows(activity, 2);
    assertEquals("android", App.findById("5a1b2c3d4e5f60718293a4b5").type);
    View row = list.getChildAt(0);
    assertEquals("Demo Android App", ((TextView) row.findViewById(R.id.app_name)).getText().toString());

    row.findViewById(R.id.app_install).performClick();
    assertEquals("http://download.appstore.example/v2/app/install/5a1b2c3d4e5f60718293a4b5?access_token="
        + AccessToken.findFirst().token, next(activity, FirWebActivity.class).getStringExtra("url"));
    row.performClick();
    App app = next(activity, AppActivity.class).getParcelableExtra(AppActivity.EXTRA_APP_FILE);
    assertEquals("demoand", app.shortUrl);

    ((MyAppFragment) section(activity)).onRefresh();
    Hosts.await(() -> !((android.support.v4.widget.SwipeRefreshLayout)
        activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    listWithRows(activity, 2);
  }

  @Test public void accountWithoutAppsShowsTheEmptyState() throws Exception {
    signIn("new-empty@example.com", "secret");
    AccessToken.deleteAll();
    signIn("new-empty2@example.com", "secret");
    final MainActivity activity = open();
    Hosts.await(() -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
  }

  @Test public void rejectedTokenToastsAndLogsOut() throws Exception {
    AccessToken.deleteAll();
    new AccessToken("not-a-token").save();
    final MainActivity activity = open();
    Hosts.await(() -> activity.isFinishing());
    assertEquals(activity.getString(R.string.toast_authentication_fail), ShadowToast.getTextOfLatestToast());
    assertNull(AccessToken.findFirst());
  }

  @Test public void scanOpensHttpCodesAndRejectsOthers() {
    MainActivity activity = open();
    activity.findViewById(R.id.normal_plus).performClick();
    Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    shadowOf(activity).clearNextStartedActivities();

    MyAppFragment fragment = (MyAppFragment) section(activity);
    fragment.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
        new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:18080/demoand"));
    assertEquals("http://127.0.0.1:18080/demoand", next(activity, FirWebActivity.class).getStringExtra("url"));
    fragment.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
        new Intent().putExtra("SCAN_RESULT", "just text"));
    assertEquals(activity.getString(R.string.not_item_in_QRcddde), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test public void newerVersionShowsTheUpdateDialogWhichOpensTheUpdatePage() throws Exception {
    final MainActivity activity = open();
    Hosts.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    View content = dialog.getWindow().getDecorView();
    assertNotNull(findText(content, "Bug fixes and faster uploads."));
    findText(content, activity.getString(R.string.update_now)).performClick();
    assertEquals("http://127.0.0.1:18080/install/im.fir.android",
        next(activity, FirWebActivity.class).getStringExtra("url"));
  }

  private static View findText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test public void feedbackChecksTheFormSendsAndReportsFailure() throws Exception {
    final MainActivity activity = open();
    select(activity, 3);
    assertTrue(section(activity) instanceof FeedbackFragment);
    EditText email = (EditText) activity.findViewById(R.id.edit_email);
    final EditText content = (EditText) activity.findViewById(R.id.edit_content);
    assertEquals("demo@example.com", email.getText().toString());
    View send = activity.findViewById(R.id.btn_send);

    email.setText("bad");
    send.performClick();
    assertNotNull(email.getError());
    email.setText("demo@example.com");
    send.performClick();
    assertNotNull(content.getError());

    content.setText("Great app");
    send.performClick();
    Hosts.await(() -> content.getText().length() == 0);
    assertEquals(activity.getString(R.string.toast_send_feedback_success), ShadowToast.getTextOfLatestToast());

    content.setText(" ");
    final int before = ShadowToast.shownToastCount();
    send.performClick();
    Hosts.await(() -> ShadowToast.shownToastCount() > before);
    assertEquals(activity.getString(0x7f0d0020), ShadowToast.getTextOfLatestToast());
  }

  @Test public void settingsShowTheVersionAndTheUpdateEntryOpensTheUpdatePage() throws Exception {
    final MainActivity activity = open();
    select(activity, 2);
    assertTrue(section(activity) instanceof PreferenceFragment);
    assertTrue(((TextView) activity.findViewById(R.id.pref_update_summary)).getText().toString().contains("1.0"));
    activity.findViewById(R.id.pref_update).performClick();
    final Intent[] opened = new Intent[1];
    Hosts.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
    assertEquals(FirWebActivity.class.getName(), opened[0].getComponent().getClassName());
    assertEquals("http://127.0.0.1:18080/install/im.fir.android", opened[0].getStringExtra("url"));
  }

  @Test public void logOutClearsStoredDataAndReturnsToTheFirstScreen() throws Exception {
    final MainActivity activity = open();
    listWithRows(activity, 2);
    PreferenceUtils.putInt2("app_list_page", 3);
    select(activity, 4);
    Hosts.await(() -> activity.isFinishing());
    next(activity, LoadActivity.class);
    assertNull(User.findFirst());
    assertNull(AccessToken.findFirst());
    assertNull(App.findById("5a1b2c3d4e5f60718293a4b5"));
    assertFalse(PreferenceUtils.contains2("app_list_page"));
  }
}
