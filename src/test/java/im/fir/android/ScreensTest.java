/*
 * Opens four secondary screens, each from the intent it expects, and checks what it shows.
 * FirWebActivity loads its "url" extra and puts the "title" extra in its toolbar.
 * ShowWebImageActivity decodes an image from a file URL off the main thread. The activity named
 * Test loads a fixed page. QRActivity stays open and has an Explode exit transition.
 */
package im.fir.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.webkit.WebView;
import android.widget.ImageView;

import im.fir.android.activity.FirWebActivity;
import im.fir.android.activity.QRActivity;
import im.fir.android.activity.ShowWebImageActivity;
import im.fir.android.activity.Test;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  /**
   * The annotation is written in full because the imported activity class Test takes the simple
   * name.
   */
  @org.junit.Test public void webImageTestAndQrScreensOpenWithTheirContent() throws Exception {
    Intent web = new Intent(RuntimeEnvironment.getApplication(), FirWebActivity.class)
        .putExtra("url", "http://service.example/help").putExtra("title", "Help");
    FirWebActivity fir = Robolectric.buildActivity(FirWebActivity.class, web).setup().get();
    assertEquals("http://service.example/help",
        shadowOf((WebView) fir.findViewById(R.id.fir_web)).getLastLoadedUrl());
    assertEquals("Help", ((Toolbar) fir.findViewById(R.id.tool_bar)).getTitle().toString());

    // No .png suffix: a desktop JVM's URL.getContent() turns image/* into an ImageProducer (see report).
    File png = File.createTempFile("shot", ".bin");
    png.deleteOnExit();
    // Width 3 and height 2 differ, so a swapped or rescaled result would fail the size checks
    // below.
    Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(png)) {
      assertTrue(source.compress(Bitmap.CompressFormat.PNG, 100, out));
    }
    Intent image = new Intent(RuntimeEnvironment.getApplication(), ShowWebImageActivity.class)
        .putExtra("image", png.toURI().toURL().toString());
    ShowWebImageActivity show = Robolectric.buildActivity(ShowWebImageActivity.class, image).setup().get();
    final ImageView view = (ImageView) show.findViewById(R.id.image);
    Hosts.await(() -> view.getDrawable() != null); // loaded off the main thread
    // The decoded bitmap must keep the source's 3x2 size.
    Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
    assertEquals(3, shown.getWidth());
    assertEquals(2, shown.getHeight());

    Test test = Robolectric.buildActivity(Test.class).setup().get();
    // Test takes no extras and always loads this one address.
    assertEquals("http://service.example/ogbt", shadowOf((WebView) test.findViewById(R.id.web)).getLastLoadedUrl());

    QRActivity qr = Robolectric.buildActivity(QRActivity.class).setup().get();
    assertFalse(qr.isFinishing());
    // The Explode exit transition is set on the window while the screen starts.
    assertTrue(qr.getWindow().getExitTransition() instanceof Explode);
  }
}
