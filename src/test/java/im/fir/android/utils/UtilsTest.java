/*
 * Checks the small static helpers against fixed values: range mapping and clamping, duration and
 * relative-time text, ISO timestamp round trips, colour blending and alpha, scroll clamping,
 * integer preferences, and the query strings built for sign-in. Each test calls the helpers
 * directly and compares with expected results. Only the time test changes global state (default
 * locale, default time zone and resource qualifiers), and it restores the locale and zone in a
 * finally block.
 */
package im.fir.android.utils;

import android.graphics.Color;
import android.net.Uri;

import im.fir.android.views.ScrollUtils;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

  @Test public void mathMapsRangesAndClamps() {
    // 5 is halfway through 0..10, so it maps halfway through 0..100, giving 50. The second case
    // shifts both ranges to show the lower bounds are used: 15 in 10..20 gives 150 in 100..200.
    assertEquals(50f, MathUtils.mapRange(0, 10, 0, 100, 5), 0f);
    assertEquals(150f, MathUtils.mapRange(10, 20, 100, 200, 15), 0f);
    // Values below the range go to the minimum, values above go to the maximum, and values inside
    // come back unchanged.
    assertEquals(0, MathUtils.clampInt(-3, 0, 5));
    assertEquals(5, MathUtils.clampInt(9, 0, 5));
    assertEquals(3, MathUtils.clampInt(3, 0, 5));
    assertEquals(1f, MathUtils.constrain(1.5f, 0f, 1f), 0f);
    assertEquals(0f, MathUtils.constrain(-0.5f, 0f, 1f), 0f);
    assertEquals(0.25f, MathUtils.constrain(0.25f, 0f, 1f), 0f);
  }

  @Test public void timeFormatsDurationsRelativeTimesAndIsoStamps() {
    // 3725 s is 1 h, 2 min and 5 s, each padded to two digits. Units that are zero are left out:
    // 36000 s shows only hours, and 0 gives an empty string.
    assertEquals("01小时02分05秒", TimeUtil.formatDuration(3725));
    assertEquals("10小时", TimeUtil.formatDuration(36000));
    assertEquals("01分", TimeUtil.formatDuration(60));
    assertEquals("", TimeUtil.formatDuration(0));

    // Saved so the finally block can put the JVM defaults back for later tests.
    Locale locale = Locale.getDefault();
    TimeZone zone = TimeZone.getDefault();
    try {
      Locale.setDefault(Locale.ENGLISH);
      long now = new Date().getTime();
      long minute = 60 * 1000L;
      // Under a minute reads "Just now". 90 minutes truncates to 1 h. Three days plus a minute
      // still reads 3 days, and 10 days reads "1 weeks". A time 5 minutes ahead gives the same
      // text as one 5 minutes back.
      assertEquals("Just now", TimeUtil.formatRelativeTime(now - 30 * 1000L));
      assertEquals("5 m ago", TimeUtil.formatRelativeTime(now - 5 * minute));
      assertEquals("1 h ago", TimeUtil.formatRelativeTime(now - 90 * minute));
      assertEquals("3 days ago", TimeUtil.formatRelativeTime(now - 3 * 24 * 60 * minute - minute));
      assertEquals("1 weeks ago", TimeUtil.formatRelativeTime(now - 10 * 24 * 60 * minute));
      assertEquals("5 m ago", TimeUtil.formatRelativeTime(now + 5 * minute + 1000));
      // The JVM locale is still English, yet the text turns Chinese, so the wording comes from the
      // app's resources.
      RuntimeEnvironment.setQualifiers("zh");
      assertEquals("5分钟前", TimeUtil.formatRelativeTime(now - 5 * minute - 1000));

      // A non-UTC default zone shows the trailing Z is read as UTC. The result equals Instant's
      // epoch millis, and toUtc followed by a pattern with a literal 'Z' gives back the same
      // string.
      TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
      String iso = "2015-06-01T10:20:30.123Z";
      long parsed = TimeUtil.parseIsoTimestamp(iso);
      assertEquals(Instant.parse(iso).toEpochMilli(), parsed);
      assertEquals(iso, TimeUtil.formatTimestamp(TimeUtil.toUtc(parsed), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
      // A date with no time part does not parse and yields 0 instead of throwing.
      assertEquals(0, TimeUtil.parseIsoTimestamp("2015-06-01"));
    } finally {
      Locale.setDefault(locale);
      TimeZone.setDefault(zone);
    }
  }

  @Test public void colorsBlendTakeAlphaAndContrast() {
    int gray = Color.rgb(128, 128, 128);
    // The ratio weights the first colour: 0 * 0.25 + 128 * 0.75 = 96. Swapping the colours gives
    // 128 * 0.25 = 32.
    assertEquals(Color.rgb(96, 96, 96), ColorUtils.blend(Color.BLACK, gray, 0.25f));
    assertEquals(Color.rgb(32, 32, 32), ColorUtils.blend(gray, Color.BLACK, 0.25f));
    // Only the top byte changes: alpha 0x12 becomes 0x80, and the RGB part 345678 stays.
    assertEquals(0x80345678, ColorUtils.modifyAlpha(0x12345678, 0x80));
    // A light colour moves darker and a dark one lighter by the fraction. 255 * 0.75 = 191.25 and
    // 255 * 0.25 = 63.75, both truncated.
    assertEquals(Color.rgb(191, 191, 191), ColorUtils.adjustForContrast(Color.WHITE, 0.25f));
    assertEquals(Color.rgb(63, 63, 63), ColorUtils.adjustForContrast(Color.BLACK, 0.25f));

    // The argument order is value, min, max: -90 goes to -40, 30 goes to 0, and -10 stays.
    assertEquals(-40f, ScrollUtils.clamp(-90f, -40f, 0f), 0f);
    assertEquals(0f, ScrollUtils.clamp(30f, -40f, 0f), 0f);
    assertEquals(-10f, ScrollUtils.clamp(-10f, -40f, 0f), 0f);
    // The alpha is set from the fraction whatever the incoming alpha was: 0.5 * 255 = 127.5
    // becomes 0x7F, 2 is held to 0xFF, and -1 to 0x00.
    assertEquals(0x7F123456, ScrollUtils.getColorWithAlpha(0.5f, 0xFF123456));
    assertEquals(0xFF123456, ScrollUtils.getColorWithAlpha(2f, 0x00123456));
    assertEquals(0x00123456, ScrollUtils.getColorWithAlpha(-1f, 0xFF123456));
  }

  @Test public void preferencesStoreAndRemoveInts() {
    // The default comes back while the key is absent. It returns after removeKey, so removal
    // deletes the entry rather than storing a value.
    assertEquals(1, PreferenceUtils.getInt("app_list_page", 1));
    PreferenceUtils.putInt("app_list_page", 4);
    assertEquals(4, PreferenceUtils.getInt("app_list_page", 1));
    PreferenceUtils.removeKey("app_list_page");
    assertEquals(1, PreferenceUtils.getInt("app_list_page", 1));
  }

  @Test public void snsParamsAreEncodedAndAuthUrlsCarryClientAndRedirect() {
    // A null map encodes to an empty string.
    assertEquals("", SnsManager.encodeParams(null));
    HashMap<String, String> params = new HashMap<>();
    params.put("redirect_uri", "http://a.example/cb?x=1&y=2");
    params.put("display", "mobile");
    // The callback's own ?, & and = are percent-encoded, so the result splits into exactly two
    // pairs. HashMap order is not fixed, which is why only contains checks are made.
    String encoded = SnsManager.encodeParams(params);
    assertEquals(2, encoded.split("&").length);
    assertTrue(encoded, encoded.contains("redirect_uri=http%3A%2F%2Fa.example%2Fcb%3Fx%3D1%26y%3D2"));
    assertTrue(encoded, encoded.contains("display=mobile"));

    // Each row holds an auth URL, the expected client_id and the expected redirect_uri.
    // getQueryParameter decodes the values, so the comparison is on plain text.
    String[][] urls = {
        {SnsManager.weiboAuthUrl(), "YOUR_WEIBO_CLIENT_ID", "http://service.example/api/v2/oauth/sina/callback"},
        {SnsManager.qqAuthUrl(), "YOUR_QQ_CLIENT_ID", "http://service.example/api/v2/oauth/qq/callback"},
        {SnsManager.githubAuthUrl(), "YOUR_GITHUB_CLIENT_ID", "http://service.example/api/v2/oauth/github/callback"}};
    for (String[] url : urls) {
      Uri uri = Uri.parse(url[0]);
      assertEquals(url[0], url[1], uri.getQueryParameter("client_id"));
      assertEquals(url[0], url[2], uri.getQueryParameter("redirect_uri"));
    }
  }
}
