/*
 * Covers FIR's setup and its version checks. init must refuse a missing or malformed key without
 * installing the crash handler or creating custom data, and debug mode must gate Logger.debug.
 * Both public version checks are run against a server started by Hosts, whose replies are steered
 * by changing manifest meta-data through Hosts. Static FIR.generalKey and Logger.debugMode outlive
 * a single test, so @After resets them.
 */
package im.fir.sdk;

import android.app.Application;

import im.fir.android.Hosts;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.crash.CrashHandler;
import im.fir.sdk.utils.Logger;
import im.fir.sdk.version.AppVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FIRTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @After public void reset() {
    FIR.generalKey = null;
    Logger.debugMode = false;
  }

  /** Records the callbacks in order; the version of the result is kept. */
  static final class Recorder implements VersionCheckCallback {
    /**
     * Callback names are kept in arrival order. version holds the AppVersion from the last result.
     */
    final List<String> calls = new ArrayList<>();
    AppVersion version;
    public void onStart() { calls.add("start"); }
    public void onFinish() { calls.add("finish"); }
    public void onError(Exception e) { calls.add("error"); }
    public void onFailure(String response, int code) { calls.add("failure " + code + " " + response); }
    public void onVersionResult(AppVersion v, boolean update) { version = v; calls.add("result " + update); }
  }

  private static List<String> logged() {
    List<String> messages = new ArrayList<>();
    // Only log lines tagged "FIR" are collected.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FIR")) messages.add(item.msg);
    return messages;
  }

  @Test public void initRefusesThePlaceholderAnEmptyAndAMalformedKey() {
    String missing = "Please enter your general_key,init error!";
    // Null and empty keys both log the missing-key text. A 32-hex-digit key logs the invalid-key
    // text exactly as the code writes it. Each case then logs "init sdk error".
    String[][] keys = {{null, missing}, {"", missing}, {"0123456789abcdef0123456789abcdef", "invaild general_key,init error!"}};
    for (String[] key : keys) {
      FIR.generalKey = key[0];
      ShadowLog.clear();
      FIR.init(app);
      assertEquals(Arrays.asList(key[1], "init sdk error"), logged());
      // A refused init leaves the default handler as something other than a CrashHandler, and
      // custom data stays null.
      assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
      assertNull(FIR.getCustomData());
    }
    // Starting from null, init fills generalKey from the manifest meta-data.
    FIR.generalKey = null;
    FIR.init(app);
    assertEquals("YOUR_GENERAL_KEY", FIR.generalKey); // the manifest's placeholder
  }

  @Test public void debugModeSwitchesLoggerDebugOutput() {
    ShadowLog.clear();
    // Only the message logged while debug mode was on is recorded.
    FIR.setDebugMode(true);
    Logger.debug("shown");
    FIR.setDebugMode(false);
    Logger.debug("hidden");
    assertEquals(Arrays.asList("shown"), logged());
  }

  /** Runs both public checks, the nested (checkVersion) and the flat (checkVersionWithId) layout. */
  private Recorder[] checkBoth() throws Exception {
    Hosts.server();
    final Recorder nested = new Recorder(), flat = new Recorder();
    FIR.checkVersion(app, nested);
    FIR.checkVersionWithId(app, "any-token", flat);
    // Each recorder expects three calls: start, then a result or failure, and finish. Only
    // start-first and finish-present are checked, so the order of the last two is left open.
    Hosts.await(() -> nested.calls.size() == 3 && flat.calls.size() == 3);
    for (Recorder r : new Recorder[] {nested, flat}) {
      assertEquals(r.calls.toString(), "start", r.calls.get(0));
      assertTrue(r.calls.toString(), r.calls.contains("finish"));
    }
    return new Recorder[] {nested, flat};
  }

  @Test public void checkVersionReportsANewerVersionInBothLayouts() throws Exception {
    for (Recorder r : checkBoth()) {
      assertTrue(r.calls.toString(), r.calls.contains("result true"));
      // The served version 2 / 1.1 is newer than the manifest's version, so the update flag is
      // true in both layouts.
      assertEquals(2, r.version.getVersionCode());
      assertEquals("1.1", r.version.getVersionName());
      assertEquals("Bug fixes and faster uploads.", r.version.getChangeLog());
      assertEquals("http://127.0.0.1:18080/install/im.fir.android", r.version.getUpdateUrl());
    }
  }

  @Test public void checkVersionReportsNoUpdateForTheSameVersion() throws Exception {
    // Setting the manifest to the served code and name turns the flag false.
    Hosts.meta("version_Code", "2");
    Hosts.meta("version_Name", "1.1");
    for (Recorder r : checkBoth()) assertTrue(r.calls.toString(), r.calls.contains("result false"));
  }

  @Test public void checkVersionPassesAFailingStatusAndItsBodyOn() throws Exception {
    // An unknown package name makes the server answer 404. Its error body reaches onFailure
    // unchanged.
    Hosts.meta("package_Name", "no.such.app");
    for (Recorder r : checkBoth()) {
      assertTrue(r.calls.toString(), r.calls.contains("failure 404 {\"errors\":\"app not found\"}"));
    }
  }
}
