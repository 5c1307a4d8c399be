/*
 * Exercises the custom views and list helpers with native graphics, so drawn pixels can be read
 * back from bitmaps. Views are built with the app theme through themed(), sized by measure and
 * layout, and then driven with synthetic touch events or direct scroll calls. The list tests share
 * one RecyclerView helper whose item count is read from a one-element array, so a test can grow
 * the list and lay it out again. Animations are run to their end by asking for a transformation
 * far in the future. Main-looper time is advanced wherever a callback may be posted.
 */
package im.fir.android.views;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import im.fir.android.R;
import im.fir.android.animation.TouchEffect;
import im.fir.android.animation.TouchEffectAnimator;
import im.fir.android.utils.EndlessListViewManager;
import im.fir.android.utils.EndlessRecyclerOnScrollListener;
import im.fir.android.utils.ListViewUtils;
import im.fir.android.utils.ScrimUtil;
import im.fir.android.utils.SwipeRefreshLayoutToggleScrollListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

  /**
   * Wraps the application in AppTheme so themed attributes in layouts and view defaults resolve.
   * Each call makes a new wrapper.
   */
  private static ContextThemeWrapper themed() {
    return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  }

  /**
   * A down followed by an up at the same point, with the zero event times from touch(), is what
   * the views treat as a tap.
   */
  private static void tap(View view, float x, float y) {
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
  }

  @Test public void flatButtonShowsItsXmlTextAndClicksOncePerTapUnlessDisabled() {
    // Inflating from the layout XML means the button's text, size and colour come from its XML
    // attributes. Measuring and laying out at 480 x 800 gives it a nonzero size, which the bitmap
    // below needs.
    View form = LayoutInflater.from(themed()).inflate(R.layout.fragment_feedback, null);
    form.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    form.layout(0, 0, 480, 800);
    ButtonFlat send = (ButtonFlat) form.findViewById(R.id.btn_send);
    Application app = RuntimeEnvironment.getApplication();
    assertEquals(app.getString(R.string.send), send.getTextView().getText().toString());
    // 16sp is converted to pixels through scaledDensity, with a small tolerance for float
    // rounding.
    assertEquals(16 * app.getResources().getDisplayMetrics().scaledDensity, send.getTextView().getTextSize(), 0.01f);
    assertEquals(Color.WHITE, send.getTextView().getCurrentTextColor());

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
    // A programmatic click still counts once.
    send.performClick();
    assertEquals(2, clicks.get());

    // Once disabled, the tap is ignored and the count stays at 2.
    send.setEnabled(false);
    tap(send, 10, 10);
    assertEquals(2, clicks.get());
  }

  @Test public void rectangleButtonTakesLiteralAttributesAndDefaultsItsColour() {
    float sp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
    // Literal attribute values are used as given: red text, and 20sp becomes 20 * scaledDensity
    // pixels.
    ButtonRectangle literal = new ButtonRectangle(themed(), Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.text, "Go").addAttribute(android.R.attr.textColor, "#FF0000")
        .addAttribute(android.R.attr.textSize, "20sp").build());
    assertEquals("Go", literal.getTextView().getText().toString());
    assertEquals(Color.RED, literal.getTextView().getCurrentTextColor());
    assertEquals(20 * sp, literal.getTextView().getTextSize(), 0.01f);
    // Text given as a string reference resolves through resources. With no textColor set, the
    // colour defaults to white.
    ButtonRectangle plain = new ButtonRectangle(themed(), Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.text, "@string/send").build());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send), plain.getTextView().getText().toString());
    assertEquals(Color.WHITE, plain.getTextView().getCurrentTextColor());
  }

  /**
   * Paints into a fresh ARGB_8888 bitmap, which starts fully transparent, and returns it for pixel
   * checks.
   */
  private static Bitmap draw(int width, int height, java.util.function.Consumer<Canvas> painter) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    painter.accept(new Canvas(bitmap));
    return bitmap;
  }

  @Test public void backdropMovesWithTheScrollAndDarkensWithIt() {
    // setScrollOffset moves the view itself: an offset of -100 puts its top at -100.
    final BackdropImageView backdrop = new BackdropImageView(themed(), null);
    backdrop.layout(0, 0, 100, 200);
    backdrop.setScrollOffset(-100);
    assertEquals(-100, backdrop.getTop());
    Bitmap shot = draw(100, 200, c -> { c.drawColor(Color.WHITE); backdrop.draw(c); });
    // half the height scrolled: a black scrim of alpha 20 + 160 / 2 = 100 over white
    assertEquals(155, Color.red(shot.getPixel(50, 100)), 2);
    // At rest only the base scrim alpha of 20 remains, so white reads 255 - 20 = 235.
    backdrop.setScrollOffset(0);
    assertEquals(0, backdrop.getTop());
    shot = draw(100, 200, c -> { c.drawColor(Color.WHITE); backdrop.draw(c); });
    assertEquals(235, Color.red(shot.getPixel(50, 100)), 2);
  }

  private static MotionEvent touch(int action, float x, float y) {
    // Down time, event time and meta state are all 0.
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  private static void finish(View view) {
    // The first call starts the animation at time 0. The call at 10000 ms is past its duration, so
    // it ends and its end listener runs; the exit animation relies on this to start.
    Transformation t = new Transformation();
    view.getAnimation().getTransformation(0, t);
    view.getAnimation().getTransformation(10000, t);
  }

  @Test public void touchEffectGrowsToTheFarCornerAndFadesAfterTheEnterAnimation() {
    View view = new View(themed());
    view.layout(0, 0, 100, 100);
    // The effect attaches its animations to the host view, which is where getAnimation finds them.
    // Drawing goes through onDraw onto any canvas.
    final TouchEffectAnimator effect = new TouchEffectAnimator(view);
    effect.setEffect(TouchEffect.Ripple);
    effect.setColor(Color.BLUE);
    effect.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    effect.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
    Animation enter = view.getAnimation();
    finish(view);
    // the ripple reached the corner farthest from the touch
    Bitmap shot = draw(100, 100, effect::onDraw);
    // From a touch at (10, 10), the farthest corner is near (100, 100), so a fully opaque pixel at
    // (98, 98) shows the radius got there. OR-ing with 0xFF000000 compares the colour without its
    // alpha.
    assertEquals(255, Color.alpha(shot.getPixel(98, 98)));
    assertEquals(Color.BLUE, shot.getPixel(98, 98) | 0xFF000000);
    // released during the enter animation: the exit starts when it ends
    assertNotSame(enter, view.getAnimation());
    finish(view);
    // Once the exit animation has run, the ripple is fully transparent.
    assertEquals(0, Color.alpha(draw(100, 100, effect::onDraw).getPixel(10, 10)));
  }

  @Test public void scrimRampsFromClearToTheColourTowardsItsEdge() {
    // With BOTTOM, full colour sits at the bottom edge and clear at the top. The midpoint alpha is
    // about 31, well below half of 255, so the ramp is not linear. LEFT moves the full colour to x
    // = 0.
    final Drawable scrim = ScrimUtil.createScrimDrawable(Color.BLACK, 3, Gravity.BOTTOM);
    scrim.setBounds(0, 0, 10, 101);
    Bitmap shot = draw(10, 101, scrim::draw);
    assertEquals(0, Color.alpha(shot.getPixel(5, 0)), 2);
    assertEquals(31, Color.alpha(shot.getPixel(5, 50)), 3);
    assertEquals(255, Color.alpha(shot.getPixel(5, 100)), 3);
    final Drawable left = ScrimUtil.createScrimDrawable(Color.BLACK, 3, Gravity.LEFT);
    left.setBounds(0, 0, 101, 10);
    assertEquals(255, Color.alpha(draw(101, 10, left::draw).getPixel(0, 5)), 3);
  }

  /** A list of rows 20 px high in a 100 x 100 window: five rows show at a time. */
  private static RecyclerView list(RecyclerView.LayoutManager manager, final int[] rows) {
    // The adapter reads rows[0] on every count, so a test can change the array, notify and lay out
    // again to grow the list.
    RecyclerView list = new RecyclerView(themed());
    list.setLayoutManager(manager);
    list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View row = new View(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        return new RecyclerView.ViewHolder(row) {};
      }
      // Rows are blank views, so there is nothing to bind.
      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
      @Override public int getItemCount() { return rows[0]; }
    });
    // Laid out at once so scrollBy has real children to move.
    layout(list);
    return list;
  }

  private static void layout(View view) {
    // An exact 100 x 100 size means five 20 px rows are visible.
    view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 100, 100);
  }

  @Test public void endlessScrollingAsksForEachNextPageOnceTheListGrew() {
    // 30 rows of 20 px make 600 px of content, so the list scrolls at most 500 px. Scrolling 300
    // px puts row 15 first.
    final int[] rows = {30};
    LinearLayoutManager manager = new LinearLayoutManager(themed());
    RecyclerView list = list(manager, rows);
    final List<Integer> pages = new ArrayList<>();
    list.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
      @Override public void onLoadMore(int page) { pages.add(page); }
    });
    list.scrollBy(0, 300); // first visible 15: not yet within 6 rows of the end
    assertTrue(pages.isEmpty());
    // These two scrolls put rows 20 and then 21 first. Across both, page 2 is asked for exactly
    // once.
    list.scrollBy(0, 100); // first visible 20
    list.scrollBy(0, 20);
    assertEquals(Arrays.asList(2), pages);
    // After growing to 40 rows and laying out, scrolling 200 px more puts row 31 first. That
    // yields page 3, one past the last page asked for.
    rows[0] = 40;
    list.getAdapter().notifyDataSetChanged();
    layout(list);
    list.scrollBy(0, 200);
    assertEquals(Arrays.asList(2, 3), pages);
  }

  @Test public void endlessManagerCallsOncePerLoadNearTheEnd() {
    final int[] rows = {20};
    // The manager is itself the layout manager, and each last-item notice increments the counter.
    EndlessListViewManager manager = new EndlessListViewManager(themed());
    final AtomicInteger calls = new AtomicInteger();
    manager.setOnLastItemVisibleListener(calls::incrementAndGet);
    RecyclerView list = list(manager, rows);
    // 20 rows are 400 px, so the list scrolls at most 300 px. The scrolls put rows 5, 11 and then
    // 12 first.
    list.scrollBy(0, 100); // first visible 5: more than ten rows from the end
    list.scrollBy(0, 120); // first visible 11
    list.scrollBy(0, 20);
    // Idling the main looper for 50 ms lets anything posted run before counting. Only one notice
    // results while loading is set.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertEquals(1, calls.get());
    // Clearing the loading flag lets the next scroll near the end notify again, even one that goes
    // back 20 px.
    manager.setLoading(false);
    list.scrollBy(0, -20);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertEquals(2, calls.get());
  }

  @Test public void refreshIsOnlyAllowedAtTheTopAndScrollEventsAreForwarded() {
    final int[] rows = {30};
    RecyclerView list = list(new LinearLayoutManager(themed()), rows);
    SwipeRefreshLayout swipe = new SwipeRefreshLayout(themed());
    // The toggle enables refresh only when an idle state arrives with the list at its top. It also
    // passes every event on to the listeners added to it.
    SwipeRefreshLayoutToggleScrollListener toggle = new SwipeRefreshLayoutToggleScrollListener(swipe);
    final List<String> forwarded = new ArrayList<>();
    toggle.addScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView r, int state) { forwarded.add("state " + state); }
      @Override public void onScrolled(RecyclerView r, int dx, int dy) { forwarded.add("dy " + dy); }
    });
    list.addOnScrollListener(toggle);
    // After 70 px the first row is partly hidden, so the idle state that follows turns refresh
    // off.
    list.scrollBy(0, 70);
    toggle.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    assertFalse(swipe.isEnabled());
    // Going to the top and then laying out produces an onScrolled with dy 0, which appears in the
    // forwarded list. The state value 0 is SCROLL_STATE_IDLE.
    ListViewUtils.scrollToTop(list);
    layout(list);
    toggle.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    assertTrue(swipe.isEnabled());
    assertEquals(Arrays.asList("dy 70", "state 0", "dy 0", "state 0"), forwarded);
  }

  @Test public void floatingActionButtonShowsItsIcon() {
    FloatingActionButton fab = new FloatingActionButton(themed(), null);
    fab.setIcon(R.mipmap.ic_qr_code_white_24dp);
    assertNotNull(fab.getDrawable());
  }
}
