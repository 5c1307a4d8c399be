/*
 * Shows the QR layout in a window with content transitions and an Explode exit transition. Both
 * are set before super.onCreate and setContentView, and @TargetApi(21) marks these calls.
 */
package im.fir.android.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.transition.Explode;
import android.view.Window;

import im.fir.android.R;

public class QRActivity extends FragmentActivity {

  @TargetApi(21) @Override protected void onCreate(Bundle savedInstanceState) {
    getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    getWindow().setExitTransition(new Explode());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr);
  }
}
