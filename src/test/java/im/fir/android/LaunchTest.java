/*
 * Drives the launcher screen, LoadActivity, through its three outcomes. With no stored user it
 * reveals a sign-in row whose two buttons start AccountActivity with the "type" extra set to
 * "login" or "reg". With a saved User it finishes and starts MainActivity carrying that user as a
 * parcelable extra. After an OK result from the account screen it hides the sign-in button and
 * then starts MainActivity. Time only moves when the main looper is idled, so each test idles or
 * polls instead of sleeping.
 */
package im.fir.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import im.fir.android.activity.AccountActivity;
import im.fir.android.activity.LoadActivity;
import im.fir.android.activity.MainActivity;
import im.fir.android.app.FirApplication;
import im.fir.android.module.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test public void launcherWithoutUserShowsSignInRowAndItsButtonsOpenTheForms() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof FirApplication);
    // The MAIN/LAUNCHER intent is limited to the app's own package and resolved through the
    // package manager, so the assertion checks the manifest's launcher entry rather than a class
    // the test picked.
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
    assertEquals(LoadActivity.class.getName(), info.activityInfo.name);

    // The same launch intent is reused, so the activity receives what a home-screen launch would
    // send.
    final LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
    Hosts.await(() -> {
      // Each evaluation of the condition advances 200 ms of looper time, so the check can only
      // pass once enough simulated time has run for the row to appear.
      shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
      return activity.findViewById(R.id.ll).getVisibility() == View.VISIBLE;
    });
    assertEquals(View.VISIBLE, activity.findViewById(R.id.load_title).getVisibility());

    activity.findViewById(R.id.btn_signin).performClick();
    // getNextStartedActivity removes the intent it returns, so the second read after the register
    // click sees only that click's intent.
    Intent login = shadowOf(activity).getNextStartedActivity();
    assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
    assertEquals("login", login.getStringExtra("type"));
    activity.findViewById(R.id.btn_reg).performClick();
    assertEquals("reg", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
  }

  @Test public void storedUserOpensMainAfterThreeSeconds() throws Exception {
    // The user is saved before the activity is built, so it is already stored when the screen
    // starts.
    new User("", "demo@example.com", "Demo", true).save();
    final LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
    Hosts.await(() -> {
      // Looper time moves in 500 ms steps until the activity finishes, which covers the delay
      // named in the test.
      shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
      return activity.isFinishing();
    });
    Intent main = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals("Demo", ((User) main.getParcelableExtra("user")).name);
    // The sign-in row is never revealed when a user is already stored.
    assertEquals(View.GONE, activity.findViewById(R.id.ll).getVisibility());
  }

  @Test public void resultOkFromAccountScreenOpensMain() throws Exception {
    final LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
    // Two seconds of looper time let the sign-in row come up before its button is clicked.
    shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
    activity.findViewById(R.id.btn_signin).performClick();
    // The for-result variant is read because receiveResult pairs the result with the intent that
    // requested it.
    Intent account = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The user is stored before the result arrives, so the screen can find it while handling
    // RESULT_OK.
    new User("", "demo@example.com", "Demo", true).save();
    shadowOf(activity).receiveResult(account, Activity.RESULT_OK, new Intent());
    // The button is hidden at once, before any looper time passes.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_signin).getVisibility());
    // Three more seconds of looper time let the delayed start of MainActivity run.
    shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Intent main = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals("demo@example.com", ((User) main.getParcelableExtra("user")).email);
  }
}
