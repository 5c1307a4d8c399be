/*
 * Binds mImage to the view with id image from the source, failing if it is missing. reset sets the
 * field back to null.
 */
package im.fir.android.activity;

import android.widget.ImageView;

import butterknife.ButterKnife;

import im.fir.android.R;

public class ShowWebImageActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final ShowWebImageActivity target, Object source)
  {
    target.mImage = ((ImageView)finder.findRequiredView(source, R.id.image, "field 'mImage'"));
  }

  public static void reset(ShowWebImageActivity target)
  {
    target.mImage = null;
  }
}
