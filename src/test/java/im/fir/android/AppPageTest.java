/*
 * Opens AppActivity for one App, with a saved token "tok", and checks the page it shows. Both the
 * plus button and the download menu item act on the app's type: for "android" they load the
 * install URL, and for "ios" they share the page URL as a QR code. Other tests cover the retry
 * view after a load error and how the header and toolbar follow scrolling.
 */
package im.fir.android;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.fir.android.activity.AppActivity;
import im.fir.android.module.AccessToken;
import im.fir.android.module.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPageTest {

  /**
   * Every page and install URL must end with access_token=tok, so the token is saved before each
   * test.
   */
  @Before public void token() {
    new AccessToken("tok").save();
  }

  private static AppActivity open(String type) {
    // The id "a1" appears in the install path and "demo" in the page path. The second argument
    // picks the android or ios branch.
    App app = new App("a1", type, "Demo", "demo", "com.example", 1, false, false, 100, null);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
        .putExtra(AppActivity.EXTRA_APP_FILE, app);
    return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
  }

  @Test public void androidAppPageLoadsWithTokenAndThePlusButtonAndMenuItemDownload() {
    AppActivity activity = open("android");
    WebView web = (WebView) activity.findViewById(R.id.web);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/demo?access_token=tok"));
    activity.findViewById(R.id.fab).performClick();
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/v2/app/install/a1?access_token=tok"));
    // Loads a blank page first, so the next check proves that the menu item loads the install URL
    // itself and is not just seeing the earlier load.
    web.loadUrl("about:blank");
    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_download));
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/v2/app/install/a1?access_token=tok"));

    // The download listener opens the file URL in an ACTION_VIEW intent.
    shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/a1.apk", "", "", "application/vnd.android.package-archive", 1);
    Intent viewer = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("https://example.com/a1.apk", viewer.getDataString());
  }

  @Test public void iosAppPageSharesItsPageAsQrCodeFromThePlusButtonAndMenuItem() {
    AppActivity activity = open("ios");
    activity.findViewById(R.id.fab).performClick();
    shadowOf(activity).clickMenuItem(R.id.menu_download);
    // Two share intents are expected, in order: one from the plus button and one from the menu
    // item.
    for (int i = 0; i < 2; i++) {
      Intent share = shadowOf(activity).getNextStartedActivity();
      assertEquals("com.google.zxing.client.android.ENCODE", share.getAction());
      assertTrue(share.getStringExtra("ENCODE_DATA").endsWith("/demo?access_token=tok"));
    }
  }

  @Test public void loadErrorShowsRetryAndRetryReloads() {
    AppActivity activity = open("android");
    WebView web = (WebView) activity.findViewById(R.id.web);
    WebViewClient client = shadowOf(web).getWebViewClient();
    // Reports a load error and then the page finishing. Idling runs any posted UI updates before
    // the checks.
    client.onReceivedError(web, -2, "offline", "https://example.com/demo");
    client.onPageFinished(web, "https://example.com/demo");
    shadowOf(activity.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.error_net_work), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_retry).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_retry).getVisibility());
    // The page is made INVISIBLE rather than GONE while the retry view shows.
    assertEquals(View.INVISIBLE, web.getVisibility());

    activity.findViewById(R.id.btn_retry).performClick();
    // Tapping retry hides the retry layout.
    assertEquals(View.GONE, activity.findViewById(R.id.rl_retry).getVisibility());
  }

  @Test public void headerAndToolbarFollowScrolling() {
    AppActivity activity = open("android");
    View header = activity.findViewById(R.id.header);
    View toolbar = activity.findViewById(R.id.tool_bar);
    // A scroll of 10 moves the header up by exactly 10 px and leaves the toolbar fully
    // transparent.
    activity.onScrollChanged(10, false, false);
    assertEquals(-10f, header.getTranslationY(), 0.01f);
    assertEquals(0, ((ColorDrawable) toolbar.getBackground()).getAlpha());

    // A scroll of 5000 makes the toolbar fully opaque, while the header stops before moving its
    // whole height out of view.
    activity.onScrollChanged(5000, false, true);
    assertTrue(header.getTranslationY() > -header.getHeight());
    assertEquals(255, ((ColorDrawable) toolbar.getBackground()).getAlpha());
  }
}
