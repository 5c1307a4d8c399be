package im.fir.sdk;

import android.app.Application;

import im.fir.android.Hosts;
import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.crash.CrashHandler;
import im.fir.sdk.utils.Logger;
import im.fir.sdk.version.AppVersion;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    final List<String> calls = new ArrayList<>();
    AppVersion version;
    public void onStart() { calls.add("start"); }
    public void onFinish() { calls.add("finish"); }
    public void onError(Exception e) { calls.add("error"); }
    public void onFailure(String response, int code) { calls.add("failure " + code); }
    public void onVersionResult(AppVersion v, boolean update) { version = v; calls.add("result " + update); }
  }

  @Test public void initRefusesThePlaceholderAndAMadeUpKey() {
    FIR.generalKey = null; // read from the manifest: the placeholder
    FIR.init(app);
    assertEquals("YOUR_GENERAL_KEY", FIR.generalKey);
    assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    assertNull(FIR.getCustomData());

    FIR.generalKey = "0123456789abcdef0123456789abcdef";
    FIR.init(app);
    assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    assertNull(FIR.getCustomData());
  }

  @Test public void customDataBeforeASuccessfulInitIsIgnored() {
    FIR.putCustomData("user", "demo");
    FIR.putCustomData("none", null);
    assertNull(FIR.getCustomData());
  }

  @Test public void debugModeSwitchesLogger() {
    FIR.setDebugMode(true);
    assertTrue(Logger.debugMode);
    FIR.setDebugMode(false);
    assertFalse(Logger.debugMode);
  }

  @Test public void checkVersionReadsTheNestedAndTheFlatLayout() throws Exception {
    Hosts.server();
    final Recorder nested = new Recorder();
    FIR.checkVersion(app, nested);
    Hosts.await(() -> nested.calls.contains("result true"));
    final Recorder flat = new Recorder();
    FIR.checkVersionWithId(app, "any-token", flat);
    Hosts.await(() -> flat.calls.contains("result true"));

    for (Recorder r : new Recorder[] {nested, flat}) {
      assertTrue(r.calls.toString(), r.calls.containsAll(java.util.Arrays.asList("start", "finish")));
      assertEquals(3, r.calls.size());
      assertEquals(2, r.version.getVersionCode());
      assertEquals("1.1", r.version.getVersionName());
      assertEquals("Bug fixes and faster uploads.", r.version.getChangeLog());
      assertEquals("http://127.0.0.1:18080/install/im.fir.android", r.version.getUpdateUrl());
    }
  }
}
