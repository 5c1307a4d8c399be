package im.fir.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.fir.android.data.FirApiConnector;
import im.fir.stub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (build/start.sh), not a test: starts the stand-in server, launches the app as Android
 * does (FirApplication, then the launcher activity resolved from the manifest), writes a
 * screenshot of the first screen and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test public void start() throws Exception {
    // Uri.getPort gives -1 when the base URI names no port, and InetSocketAddress then rejects it
    // with IllegalArgumentException.
    StandInServer server = StandInServer.start(Uri.parse(FirApiConnector.getApiBase()).getPort(), new File("stubs/seed.txt"));
    try {
      Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      // resolveActivity gives null when nothing matches the launcher intent; the next line then
      // throws NullPointerException.
      ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
      Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
      // setup() runs create, start, postCreate, resume and visible, so the window is attached and
      // laid out before it is drawn.
      Activity activity = Robolectric.buildActivity(type, launch).setup().get();
      // Runs main-looper tasks that fall due within the next two seconds of the looper's clock, so
      // delayed UI work shows in the screenshot.
      shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

      View root = activity.getWindow().getDecorView();
      // createBitmap throws IllegalArgumentException for a zero width or height, so this needs a
      // measured decor view.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File out = new File("target/start/first-screen.png");
      out.getParentFile().mkdirs();
      try (FileOutputStream stream = new FileOutputStream(out)) {
        // PNG is lossless, so the quality argument of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
      System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " started "
          + type.getName() + "; screenshot: " + out.getAbsolutePath());
      printTexts(root);
    } finally {
      server.stop();
    }
  }

  private static void printTexts(View view) {
    // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
    // skipped whole.
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  text: " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      // Depth-first in child index order.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }
}
