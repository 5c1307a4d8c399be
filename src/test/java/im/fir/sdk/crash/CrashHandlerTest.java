/*
 * Tests CrashHandler's two jobs. On an uncaught exception it writes a JSON report into the app's
 * crashLog folder, names the file by the report's request_id, and passes the exception to the
 * handler it replaced. On construction it sends any saved reports and deletes those the server
 * accepted or answered with a repeated request_id or a 400. Custom data set through FIR appears
 * under "customize" in the report. Constructing CrashHandler installs it as the default handler,
 * so the one captured at start is put back after each test.
 */
package im.fir.sdk.crash;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.fir.android.Hosts;
import im.fir.sdk.FIR;
import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.data.ReportClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Captured when the test instance is created, before any test replaces it.
   */
  private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
  private final File dir = new File(app.getFilesDir(), "crashLog");

  @After public void restore() {
    Thread.setDefaultUncaughtExceptionHandler(original);
  }

  /** Saves a report file named by a fresh request id and returns it. */
  private File savedReport() throws Exception {
    // The file name equals the request_id inside it, matching how the handler names its own
    // reports.
    String id = UUID.randomUUID().toString();
    dir.mkdirs();
    File f = new File(dir, id);
    String json = new JSONObject().put("crash", new JSONObject().put("exception", "java.lang.RuntimeException: old"))
        .put("ts", "1700000000").put("request_id", id).toString();
    Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test public void crashIsSavedUnderItsRequestIdAndPassedOn() throws Exception {
    final Throwable[] passed = new Throwable[1];
    // This recording handler is installed first, so CrashHandler captures it as the one to pass
    // crashes on to.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
    CrashHandler handler = new CrashHandler(app);
    assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

    RuntimeException boom = new RuntimeException("boom");
    handler.uncaughtException(Thread.currentThread(), boom);

    assertSame(boom, passed[0]);
    File[] files = dir.listFiles();
    assertEquals(1, files.length);
    JSONObject report = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    assertEquals(files[0].getName(), report.getString("request_id"));
    assertTrue(report.getJSONObject("crash").toString().contains("boom"));
  }

  @Test public void customDataTravelsAsCustomizeAndRemoveAndClearActOnTheLiveMap() throws Exception {
    // Begins behind the key check: the map a successful FIR.init creates (the check stays in force).
    Field field = FIR.class.getDeclaredField("customData");
    field.setAccessible(true);
    field.set(null, new HashMap());
    try {
      Map live = FIR.getCustomData();
      FIR.putCustomData("user", "demo");
      // A null value is still stored under its key. Removing an absent key or a null key is
      // harmless.
      FIR.putCustomData("none", null);
      FIR.putCustomData("gone", "x");
      FIR.removeCustomData("gone");
      FIR.removeCustomData("missing");
      FIR.removeCustomData(null);
      assertEquals("{none=null, user=demo}", new TreeMap(live).toString());

      // A do-nothing previous handler stops the crash from going any further.
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> {});
      new CrashHandler(app).uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
      File[] files = dir.listFiles();
      JSONObject report = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
      JSONObject customize = report.getJSONObject("customize");
      assertEquals("demo", customize.getString("user"));
      // The null value is written as the string "null", and only the two remaining keys appear.
      assertEquals("null", customize.getString("none"));
      assertEquals(2, customize.length());

      FIR.clearCustomData();
      // clearCustomData emptied the very map getCustomData returned, so that map is live and not a
      // copy.
      assertTrue(live.isEmpty());
    } finally {
      field.set(null, null);
    }
  }

  @Test public void savedReportIsSentAndDeletedAndAResentOneToo() throws Exception {
    Hosts.server();
    final File report = savedReport();
    byte[] sent = Files.readAllBytes(report.toPath());
    // Constructing the handler uploads the saved report. The wait ends once the file is deleted.
    new CrashHandler(app);
    Hosts.await(() -> !report.exists()); // {"status":"ok"}

    // the server kept it: the same report now counts as already sent
    final String[] answer = new String[1];
    // Sending the same bytes again directly gets "request_id repeated". The answer has no code
    // prefix, so it arrived through onSuccess.
    ReportClient.getInstance().send(app, new StringEntity(new String(sent, StandardCharsets.UTF_8)), new FIRResultCallback() {
      public void onSuccess(String response) { answer[0] = response; }
      public void onFailure(String response, int code) { answer[0] = code + response; }
      public void finish() {}
      public void start() {}
    });
    Hosts.await(() -> answer[0] != null);
    assertEquals("{\"errors\":\"request_id repeated\"}", answer[0]);

    // The same report, restored and sent again, is also deleted on the repeated answer.
    Files.write(report.toPath(), sent);
    new CrashHandler(app);
    Hosts.await(() -> !report.exists()); // {"errors":"request_id repeated"}
  }

  @Test public void callbackKeepsTheFileOnOtherAnswersAndOnServerErrors() throws Exception {
    CrashHandler handler = new CrashHandler(app);
    File other = savedReport(), at500 = savedReport();
    final File refused = savedReport();
    // Callbacks are invoked directly: "status":"error" inside a success, and a 500, keep the file,
    // while a 400 deletes it.
    new CrashUploadCallback(handler, other.getName()).onSuccess("{\"status\":\"error\"}");
    new CrashUploadCallback(handler, at500.getName()).onFailure("{}", 500);
    new CrashUploadCallback(handler, refused.getName()).onFailure("{}", 400);
    Hosts.await(() -> !refused.exists());
    // Deleting the 400 report is asynchronous, so the extra wait gives any deletion of the other
    // two time to happen before checking that they remain.
    Thread.sleep(200);
    assertTrue(other.exists());
    assertTrue(at500.exists());
  }

  @Test public void savedReportTravelsAsUtf8() throws Exception {
    // The API base meta-data is pointed at a Hosts endpoint that answers 200 with status ok.
    // Hosts.lastBody then holds what was sent.
    Hosts.meta("FIR_API_BASE", Hosts.answering(200, "{\"status\":\"ok\"}"));
    final File report = savedReport();
    // Non-ASCII text is written into the report, so the body check shows the bytes went out as
    // UTF-8.
    Files.write(report.toPath(), new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8)
        .replace("old", "旧的").getBytes(StandardCharsets.UTF_8));
    new CrashHandler(app);
    Hosts.await(() -> !report.exists());
    assertTrue(Hosts.lastBody, Hosts.lastBody.contains("旧的"));
  }

  @Test public void withoutNetworkNothingIsSent() throws Exception {
    Hosts.server();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Mobile is only connecting and Wi-Fi is disconnected, so no network counts as connected.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    File report = savedReport();
    byte[] before = Files.readAllBytes(report.toPath());
    new CrashHandler(app);
    // Twenty-five rounds of idling the main looper and sleeping 20 ms give any posted or
    // background work about half a second. The unchanged bytes show the report was neither sent
    // nor deleted.
    for (int i = 0; i < 25; i++) {
      shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertArrayEquals(before, Files.readAllBytes(report.toPath()));
  }
}
