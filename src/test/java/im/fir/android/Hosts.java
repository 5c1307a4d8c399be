package im.fir.android;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import im.fir.android.data.FirApiConnector;
import im.fir.stub.StandInServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server on the manifest's port, and waiting for async work. */
public final class Hosts {
  private Hosts() {}

  /** Starts the stand-in server once per JVM on the port of the FIR_API_BASE setting. */
  public static void server() throws IOException {
    try {
      StandInServer.start(Uri.parse(FirApiConnector.getApiBase()).getPort(), new File(System.getProperty("fir.basedir", "."), "stubs/seed.txt"));
    } catch (BindException alreadyRunning) {
      // started by an earlier test class
    }
  }

  /** The body of the last request that a server from {@link #answering} got. */
  public static volatile String lastBody;

  /** Starts a server on a free port that answers every request with this status and text; returns its base URL. */
  public static String answering(final int status, final String text) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] body = text.getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(status, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Replaces a manifest meta-data value for this test (Robolectric reinstalls the package per test). */
  public static void meta(String name, String value) {
    metaData().putString(name, value);
  }

  /** The installed package's manifest meta-data, changeable for this test. */
  public static Bundle metaData() {
    Application app = RuntimeEnvironment.getApplication();
    return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
  }

  /** Runs the main looper until the condition holds (requests and tasks finish on other threads). */
  public static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      Thread.sleep(20);
    }
    fail("timed out");
  }
}
