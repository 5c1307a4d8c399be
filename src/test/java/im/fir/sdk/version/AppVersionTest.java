/*
 * Checks how AppVersion turns server JSON into a version and decides whether it is an update.
 * parseVersion reads the flat layout and parseAppVersion the nested "app" / "latestApk" layout;
 * missing fields come out as 0 and "NULL". The parser tasks run on ThreadUtils, and each result is
 * compared with the version meta-data in the manifest before reaching the callback.
 */
package im.fir.sdk.version;

import android.app.Application;

import im.fir.android.Hosts;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.utils.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Keeps the last outcome as text. */
  static final class Last implements VersionCheckCallback {
    /**
     * volatile because the parser task writes it on a worker thread while the test polls it.
     */
    volatile String outcome;
    public void onStart() {}
    public void onFinish() {}
    public void onError(Exception e) { outcome = "error"; }
    public void onFailure(String response, int code) { outcome = code + " " + response; }
    public void onVersionResult(AppVersion v, boolean update) { outcome = "update " + update; }
  }

  private static void assertVersion(AppVersion v, int code, String name, String changelog, String url) {
    assertEquals(code, v.getVersionCode());
    assertEquals(name, v.getVersionName());
    assertEquals(changelog, v.getChangeLog());
    assertEquals(url, v.getUpdateUrl());
  }

  @Test public void parseRules() {
    // Text that is not JSON gives null. A null or absent field gives 0 or "NULL".
    assertNull(AppVersion.parseVersion("not json"));
    assertVersion(AppVersion.parseVersion("{\"versionShort\":null}"), 0, "NULL", "NULL", "NULL");
    assertVersion(AppVersion.parseVersion("{\"version\":\"3\",\"versionShort\":\"2.0\",\"changelog\":\"c\",\"installUrl\":\"u\"}"),
        3, "2.0", "c", "u");

    assertNull(AppVersion.parseAppVersion("not json"));
    // With no "app" object at all, the result is a defaulted version rather than null.
    assertVersion(AppVersion.parseAppVersion("{}"), 0, "NULL", "NULL", "NULL");
    // An "app" without "latestApk" gives null. An empty "latestApk" gives defaults, with the
    // changelog read from "app".
    assertNull(AppVersion.parseAppVersion("{\"app\":{\"changelog\":\"c\"}}"));
    assertVersion(AppVersion.parseAppVersion("{\"app\":{\"changelog\":\"c\",\"latestApk\":{}}}"), 0, "NULL", "c", "NULL");
  }

  /** Runs both parse tasks the way onSuccess does, for the flat and the nested layout of one version. */
  private String[] outcomes(String flat, String nested) throws Exception {
    final Last a = new Last(), b = new Last();
    // Each parser wraps a callback, and each callback reports to its own Last, so the two layouts
    // don't overwrite each other.
    ThreadUtils.execute(new AppVersion.VersionFormatParser(new AppVersion.VersionFormatCallback(app, a), flat));
    ThreadUtils.execute(new AppVersion.AppFormatParser(new AppVersion.AppFormatCallback(app, b), nested));
    Hosts.await(() -> a.outcome != null && b.outcome != null);
    return new String[] {a.outcome, b.outcome};
  }

  private static String flat(int code, String name) {
    return "{\"version\":\"" + code + "\",\"versionShort\":\"" + name + "\"}";
  }

  private static String nested(int code, String name) {
    return "{\"app\":{\"latestApk\":{\"versionCode\":" + code + ",\"versionName\":\"" + name + "\"}}}";
  }

  @Test public void updateFlagComparesWithTheManifestVersion() throws Exception {
    // The manifest holds version_Code "1" and version_Name "1.0".
    String[] same = outcomes(flat(1, "1.0"), nested(1, "1.0"));
    assertEquals("update false", same[0]);
    assertEquals("update false", same[1]);
    // A new name with the same code counts as an update, and so does a higher code with the same
    // name.
    String[] renamed = outcomes(flat(1, "1.0.1"), nested(1, "1.0.1"));
    assertEquals("update true", renamed[0]);
    assertEquals("update true", renamed[1]);
    String[] newer = outcomes(flat(2, "1.0"), nested(2, "1.0"));
    assertEquals("update true", newer[0]);
    assertEquals("update true", newer[1]);
    // version_Code written as a plain number is kept as an integer
    Hosts.metaData().putInt("version_Code", 1);
    String[] numeric = outcomes(flat(1, "1.0"), nested(1, "1.0"));
    assertEquals("update false", numeric[0]);
    assertEquals("update false", numeric[1]);
    // Broken input in either layout reaches onError, not onFailure. "<html>" is not JSON, and
    // {"app":{}} has no "latestApk".
    String[] broken = outcomes("<html>", "{\"app\":{}}");
    assertEquals("error", broken[0]);
    assertEquals("error", broken[1]);
  }
}
