/*
 * Exercises MainActivity after a real sign-in made through the app's own request code. It covers
 * the drawer and its sections, fetching, storing and listing apps, empty and error states, scan
 * results, the update check, the feedback form, settings and logging out. The @Before step calls
 * Hosts.server and signs in, which stores a User and an AccessToken. open() then builds
 * MainActivity with the first stored User as its "user" extra. The helpers keep the steps short:
 * select clicks drawer rows, settle finishes the drawer animation, listWithRows waits for and lays
 * out the app list, and next pops and checks the next started activity. Several tests change
 * Hosts.meta values before opening the screen to steer the responses.
 */
package im.fir.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.fir.android.activity.AppActivity;
import im.fir.android.activity.FirWebActivity;
import im.fir.android.activity.LoadActivity;
import im.fir.android.activity.MainActivity;
import im.fir.android.adapters.MyListCursorAdapter;
import im.fir.android.app.FirApplication;
import im.fir.android.data.FirApiConnector;
import im.fir.android.fragment.FeedbackFragment;
import im.fir.android.fragment.MyAppFragment;
import im.fir.android.fragment.PreferenceFragment;
import im.fir.android.interfaces.NetworkHandle;
import im.fir.android.module.AccessToken;
import im.fir.android.module.App;
import im.fir.android.module.User;
import im.fir.android.utils.PreferenceUtils;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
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

  /**
   * This runs before every test, so each test starts with the demo account signed in.
   */
  @Before public void signIn() throws Exception {
    Hosts.server();
    signIn("demo@example.com", "secret123");
  }

  /** Signs in through the app's own request, as the sign-in form does. */
  static void signIn(String email, String pwd) throws Exception {
    // A one-element array lets the anonymous handler flip a flag that the waiting lambda can read,
    // since captured locals must be effectively final.
    final boolean[] done = new boolean[1];
    NetworkHandle handle = new NetworkHandle() {
      // Any call to onResponse fails the sign-in with its data as the message; success is taken to
      // be a call to onFinish alone.
      @Override public void onResponse(String data, String code) { throw new AssertionError(data); }
      @Override public void onFinish() { done[0] = true; }
      @Override public void start() {}
    };
    // Emails starting with "new" go through signUp and all others through login;
    // accountWithoutAppsShowsTheEmptyState relies on this to create fresh accounts.
    if (email.startsWith("new")) FirApplication.signUp(RuntimeEnvironment.getApplication(), email, pwd, handle);
    else FirApplication.login(RuntimeEnvironment.getApplication(), email, pwd, handle);
    // Blocks until onFinish has set the flag.
    Hosts.await(() -> done[0]);
  }

  private static MainActivity open() {
    // The extra carries the user stored by the most recent sign-in flow, as returned by findFirst.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("user", User.findFirst());
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  private static Fragment section(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private static void select(MainActivity activity, int position) {
    ListView list = (ListView) activity.findViewById(R.id.drawer_list);
    // Tests pass 1-based drawer positions and the list uses 0-based ones, so select(activity, 2)
    // clicks row 1. No view is passed with the click.
    list.performItemClick(null, position - 1, position - 1);
    // Idling runs the work the click posted, such as replacing the section fragment.
    shadowOf(activity.getMainLooper()).idle();
  }

  /** Runs frames until the drawer's animation ends (the drag helper moves it while drawing). */
  private static void settle(MainActivity activity) {
    View decor = activity.getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    // Sixty frames of 16 ms give about 960 ms of simulated time, with a draw after each frame.
    for (int frame = 0; frame < 60; frame++) {
      shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(16));
      decor.draw(canvas);
    }
  }

  private static RecyclerView listWithRows(MainActivity activity, final int rows) throws Exception {
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
    // The adapter reports one more item than there are app rows, so two apps means waiting for a
    // count of 3.
    Hosts.await(() -> list.getAdapter().getItemCount() == rows + 1);
    // Without this explicit 480x800 measure and layout pass the RecyclerView has no child rows,
    // and getChildAt(0) would return null.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list;
  }

  private static Intent next(Activity activity, Class<?> type) {
    // Each call pops one intent, so successive calls see successive started activities.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test public void drawerShowsTheUserOpensEachSectionWithItsTitleAndBackClosesItFirst() {
    MainActivity activity = open();
    assertEquals("Demo", ((TextView) activity.findViewById(R.id.drawer_user_name)).getText().toString());
    assertEquals("demo@example.com", ((TextView) activity.findViewById(R.id.drawer_user_email)).getText().toString());
    assertTrue(section(activity) instanceof MyAppFragment);
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
    // Each entry holds a drawer position, the expected fragment class and the title resource. My
    // Apps comes last, so the screen ends on its first section.
    Object[][] sections = {{2, PreferenceFragment.class, R.string.title_settings},
        {3, FeedbackFragment.class, R.string.title_feedback}, {1, MyAppFragment.class, R.string.title_my_apps}};
    for (Object[] s : sections) {
      // The drawer opens without animation, but it closes with one after a selection, which is why
      // settle runs before the drawer is checked.
      drawer.openDrawer(GravityCompat.START, false);
      select(activity, (Integer) s[0]);
      settle(activity);
      assertFalse(drawer.isDrawerOpen(GravityCompat.START));
      assertTrue(((Class<?>) s[1]).isInstance(section(activity)));
      assertEquals(activity.getString((Integer) s[2]), activity.getSupportActionBar().getTitle());
    }

    drawer.openDrawer(GravityCompat.START, false);
    // The first Back only closes the open drawer. The second Back, below, finishes the activity.
    activity.onBackPressed();
    settle(activity);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());

    // started without a user: no drawer set up, and Back still leaves
    MainActivity bare = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "test")).setup().get();
    bare.onBackPressed();
    assertTrue(bare.isFinishing());
  }

  @Test public void appsAreFetchedStoredAndListedAndRowsOpenTheAppOrItsInstallPage() throws Exception {
    MainActivity activity = open();
    RecyclerView list = listWithRows(activity, 2);
    // The fetched app is also written to the database, with the type the server sent.
    assertEquals("android", App.findById("5a1b2c3d4e5f60718293a4b5").type);
    View row = list.getChildAt(0);
    assertEquals("Demo Android App", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
    final ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
    Hosts.await(() -> icon.getDrawable() != null);
    // The icon URL shows up in the adapter listener's static displayedImages set, which confirms
    // the image loader displayed it on this row.
    assertTrue(MyListCursorAdapter.AnimateFirstDisplayListener.displayedImages.contains("http://127.0.0.1:18080/icons/demoand.png"));

    row.findViewById(R.id.app_install).performClick();
    // The install URL is built from the app id and the token of the stored AccessToken.
    assertEquals("https://download.appstore.example/v2/app/install/5a1b2c3d4e5f60718293a4b5?access_token="
        + AccessToken.findFirst().token, next(activity, FirWebActivity.class).getStringExtra("url"));
    row.performClick();
    // A row click opens AppActivity with the App passed as a parcelable extra.
    App app = next(activity, AppActivity.class).getParcelableExtra(AppActivity.EXTRA_APP_FILE);
    assertEquals("demoand", app.shortUrl);

    ((MyAppFragment) section(activity)).onRefresh();
    Hosts.await(() -> !((android.support.v4.widget.SwipeRefreshLayout)
        activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    listWithRows(activity, 2);

    // an answer with an element that is no app leaves the stored list as it was
    Method loaded = MyAppFragment.class.getDeclaredMethod("onArrayLoaded", JSONArray.class);
    loaded.setAccessible(true);
    loaded.invoke(section(activity), new JSONArray("[\"not an app\"]"));
    assertNotNull(App.findById("5a1b2c3d4e5f60718293a4b5"));
  }

  @Test public void accountWithoutAppsShowsTheEmptyState() throws Exception {
    // Both emails start with "new", so both go through signUp. The token is cleared between them,
    // so the second sign-up's token is the only one stored when the screen opens.
    signIn("new-empty@example.com", "secret");
    AccessToken.deleteAll();
    signIn("new-empty2@example.com", "secret");
    final MainActivity activity = open();
    Hosts.await(() -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
  }

  @Test public void rejectedTokenToastsAndLogsOut() throws Exception {
    AccessToken.deleteAll();
    // The valid token is replaced with one the server rejects.
    new AccessToken("not-a-token").save();
    final MainActivity activity = open();
    // A rejected token makes the screen finish, show the authentication toast and delete the
    // stored token.
    Hosts.await(() -> activity.isFinishing());
    assertEquals(activity.getString(R.string.toast_authentication_fail), ShadowToast.getTextOfLatestToast());
    assertNull(AccessToken.findFirst());
  }

  @Test public void failedFetchToastsRetry() throws Exception {
    String base = FirApiConnector.getApiBase();
    // Clearing the cookies drops the session from the sign-in, which the second round needs to be
    // refused.
    FirApiConnector.getInstance().cookieStore.clear();
    // 404 {"errors":...}, then 401 {"message":...} from /user without a session
    for (String moved : new String[] {"/moved", "/user?"}) {
      // Each round points FIR_API_BASE at the original base plus a suffix, so every request gets
      // that round's failing answer.
      Hosts.meta("FIR_API_BASE", base + moved);
      // The toast count is taken before opening, so the wait detects a new toast rather than an
      // earlier one.
      final int before = ShadowToast.shownToastCount();
      final MainActivity activity = open();
      Hosts.await(() -> ShadowToast.shownToastCount() > before);
      // The suffix is the assertion message, so a failure names its round.
      assertEquals(moved, activity.getString(R.string.toast_please_retry), ShadowToast.getTextOfLatestToast());
      // Unlike a rejected token, a failed fetch leaves the screen open.
      assertFalse(activity.isFinishing());
    }
  }

  @Test public void scanOpensHttpCodesAndRejectsOthers() {
    MainActivity activity = open();
    activity.findViewById(R.id.normal_plus).performClick();
    // The plus button starts the ZXing SCAN action for a result.
    Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    // Clearing the queue removes the scan intent, so next() below sees only the web page intent.
    shadowOf(activity).clearNextStartedActivities();

    MyAppFragment fragment = (MyAppFragment) section(activity);
    // The result goes straight to the fragment with IntentIntegrator's request code, so its
    // handler reads SCAN_RESULT.
    fragment.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
        new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1:18080/demoand"));
    assertEquals("http://127.0.0.1:18080/demoand", next(activity, FirWebActivity.class).getStringExtra("url"));
    fragment.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
        new Intent().putExtra("SCAN_RESULT", "just text"));
    // Text that is not an http address only raises a toast and starts nothing.
    assertEquals(activity.getString(R.string.not_item_in_QRcddde), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test public void newerVersionShowsTheUpdateDialogWhichOpensTheUpdatePage() throws Exception {
    final MainActivity activity = open();
    // The update dialog appears after the version check finishes, so its showing state is polled.
    Hosts.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    View content = dialog.getWindow().getDecorView();
    // The dialog's text is searched for the change log the server returned.
    assertNotNull(findText(content, "Bug fixes and faster uploads."));
    findText(content, activity.getString(R.string.update_now)).performClick();
    assertEquals("http://127.0.0.1:18080/install/im.fir.android",
        next(activity, FirWebActivity.class).getStringExtra("url"));
  }

  @Test public void emptyChangeLogShowsThePlaceholder() throws Exception {
    // A different package_Name makes the version check ask about a release whose change log is
    // empty, so the dialog shows the placeholder.
    Hosts.meta("package_Name", "im.fir.demo.nolog");
    final MainActivity activity = open();
    Hosts.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        activity.getString(R.string.update_content_placeholder)));
  }

  @Test public void sameVersionShowsNoDialogAndSettingsSayTheAppIsCurrent() throws Exception {
    // Version code 2 and name 1.1 make the installed version equal the latest one, so no dialog
    // opens and the manual check in settings toasts that the app is current.
    Hosts.meta("version_Code", "2");
    Hosts.meta("version_Name", "1.1");
    final MainActivity activity = open();
    select(activity, 2);
    activity.findViewById(R.id.pref_update).performClick();
    Hosts.await(() -> activity.getString(R.string.pref_update_current).equals(ShadowToast.getTextOfLatestToast()));
    assertNull(ShadowDialog.getLatestDialog());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /**
   * A depth-first search that returns the first TextView whose text matches, or null.
   * contentEquals compares any CharSequence, so styled text still matches.
   */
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

    // The email is checked first: a bad address sets its error. With a valid email, empty content
    // sets the content error instead.
    email.setText("bad");
    send.performClick();
    assertNotNull(email.getError());
    email.setText("demo@example.com");
    send.performClick();
    assertNotNull(content.getError());

    content.setText("Great app");
    send.performClick();
    // A successful send clears the content field.
    Hosts.await(() -> content.getText().length() == 0);
    assertEquals(activity.getString(R.string.toast_send_feedback_success), ShadowToast.getTextOfLatestToast());

    // Content of a single space passes the form checks but gets a failure answer. The button is
    // disabled while the request runs and every field is enabled again afterwards.
    content.setText(" ");
    final int before = ShadowToast.shownToastCount();
    send.performClick();
    assertFalse(send.isEnabled());
    Hosts.await(() -> ShadowToast.shownToastCount() > before);
    assertEquals(activity.getString(R.string.toast_send_feedback_fail), ShadowToast.getTextOfLatestToast());
    assertTrue(send.isEnabled() && content.isEnabled() && email.isEnabled());

    // a failure whose body is no JSON object
    Hosts.meta("FIR_API_BASE", Hosts.answering(502, "Bad Gateway"));
    content.setText("Great app");
    final int beforeText = ShadowToast.shownToastCount();
    send.performClick();
    Hosts.await(() -> ShadowToast.shownToastCount() > beforeText);
    assertEquals(activity.getString(R.string.toast_send_feedback_fail), ShadowToast.getTextOfLatestToast());
    // The button is re-enabled after the 502 failure as well.
    assertTrue(send.isEnabled());
  }

  @Test public void feedbackLeavesTheEmailEmptyForAUserWithoutOne() {
    User.deleteAll();
    // An email stored as the string "null" is treated as missing, so the feedback form leaves the
    // field empty.
    new User("", "null", "Nobody", false).save();
    MainActivity activity = open();
    select(activity, 3);
    assertEquals("", ((EditText) activity.findViewById(R.id.edit_email)).getText().toString());
  }

  @Test public void settingsShowTheVersionAndTheUpdateEntryOpensTheUpdatePage() throws Exception {
    final MainActivity activity = open();
    select(activity, 2);
    assertTrue(section(activity) instanceof PreferenceFragment);
    // The summary includes the installed version name.
    assertTrue(((TextView) activity.findViewById(R.id.pref_update_summary)).getText().toString().contains("1.0"));
    activity.findViewById(R.id.pref_update).performClick();
    final Intent[] opened = new Intent[1];
    // getNextStartedActivity pops the intent, so the one found while polling is kept in the array
    // for the checks below.
    Hosts.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
    assertEquals(FirWebActivity.class.getName(), opened[0].getComponent().getClassName());
    assertEquals("http://127.0.0.1:18080/install/im.fir.android", opened[0].getStringExtra("url"));
  }

  @Test public void logOutClearsStoredDataAndReturnsToTheFirstScreen() throws Exception {
    final MainActivity activity = open();
    listWithRows(activity, 2);
    // A list-page preference, a session cookie, a WebView cookie and cached images are all set up,
    // so the assertions after logout can check that each is removed.
    PreferenceUtils.putInt("app_list_page", 3);
    assertFalse(FirApiConnector.getInstance().cookieStore.getCookies().isEmpty());
    CookieManager.getInstance().setCookie("http://service.example/", "fir_session=abc");
    Bitmap icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    ImageLoader.getInstance().getMemoryCache().put("icon", icon);
    ImageLoader.getInstance().getDiskCache().save("http://i.example/icon.png", icon);
    // Drawer position 4 is log out.
    select(activity, 4);
    Hosts.await(() -> activity.isFinishing());
    // LoadActivity is built from the intent logout started and, with no user left, shows its
    // sign-in row.
    final LoadActivity load = Robolectric.buildActivity(LoadActivity.class, next(activity, LoadActivity.class)).setup().get();
    Hosts.await(() -> {
      shadowOf(load.getMainLooper()).idleFor(Duration.ofMillis(200));
      return load.findViewById(R.id.ll).getVisibility() == View.VISIBLE;
    });
    assertTrue(FirApiConnector.getInstance().cookieStore.getCookies().isEmpty());
    assertNull(CookieManager.getInstance().getCookie("http://service.example/"));
    assertNull(ImageLoader.getInstance().getMemoryCache().get("icon"));
    assertFalse(ImageLoader.getInstance().getDiskCache().get("http://i.example/icon.png").exists());
    assertNull(User.findFirst());
    assertNull(AccessToken.findFirst());
    assertNull(App.findById("5a1b2c3d4e5f60718293a4b5"));
    assertFalse(PreferenceUtils.contains("app_list_page"));
  }
}
