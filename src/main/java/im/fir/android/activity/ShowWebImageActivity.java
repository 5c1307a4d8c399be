/*
 * Shows one image fetched from the URL in the "image" extra. A background thread decodes it into a
 * Drawable, then the UI thread sets its bitmap on mImage.
 */
package im.fir.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import im.fir.android.R;

public class ShowWebImageActivity extends ActionBarActivity {

  @InjectView(R.id.image) ImageView mImage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_webimage);
    ButterKnife.inject(this);

    Intent intent = getIntent();
    final String url = intent.getStringExtra("image");
    // The network is read off the main thread; the bitmap is shown back on it.
    new Thread(new Runnable() {
      @Override public void run() {
        Drawable drawable;
        try {
          drawable = loadDrawableFromUrl(url);
          // A Drawable that is not a BitmapDrawable, including null, yields a null bitmap, which
          // leaves the ImageView empty.
          final Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
          runOnUiThread(new Runnable() {
            @Override public void run() {
              mImage.setImageBitmap(bitmap);
            }
          });
        } catch (IOException e) {
          // An IO failure is only printed, and the image stays unset.
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Casts URL.getContent() to an InputStream, and try-with-resources closes it after decoding.
   * Drawable.createFromStream returns null when it cannot decode the stream.
   */
  public static Drawable loadDrawableFromUrl(String url) throws IOException {
    // 从InputStream创建一个Drawable
    try (InputStream in = (InputStream) new URL(url).getContent()) {
      return Drawable.createFromStream(in, "src");
    }
  }
}
