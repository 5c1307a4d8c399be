package im.fir.android.views;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import im.fir.android.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

  private static ContextThemeWrapper themed() {
    return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  }

  private static void tap(View view, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
    view.dispatchTouchEvent(down);
    view.dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
  }

  @Test public void flatButtonShowsItsXmlTextAndClicksOncePerTapUnlessDisabled() {
    View form = LayoutInflater.from(themed()).inflate(R.layout.fragment_feedback, null);
    form.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    form.layout(0, 0, 480, 800);
    ButtonFlat send = (ButtonFlat) form.findViewById(R.id.btn_send);
    Application app = RuntimeEnvironment.getApplication();
    assertEquals(app.getString(R.string.send), send.getTextView().getText().toString());

    final AtomicInteger clicks = new AtomicInteger();
    send.setOnClickListener(v -> clicks.incrementAndGet());
    tap(send, 10, 10);
    assertEquals(1, clicks.get());
    // The ripple then runs to the edge of the button; finishing it must not click a second time.
    Canvas canvas = new Canvas(Bitmap.createBitmap(send.getWidth(), send.getHeight(), Bitmap.Config.ARGB_8888));
    for (int frame = 0; frame < 60; frame++) {
      send.draw(canvas);
    }
    assertEquals(1, clicks.get());
    send.performClick();
    assertEquals(2, clicks.get());

    send.setEnabled(false);
    tap(send, 10, 10);
    assertEquals(2, clicks.get());
  }

  @Test public void floatingActionButtonShowsItsIcon() {
    FloatingActionButton fab = new FloatingActionButton(themed(), null);
    fab.setIcon(R.mipmap.ic_qr_code_white_24dp);
    assertNotNull(fab.getDrawable());
  }
}
