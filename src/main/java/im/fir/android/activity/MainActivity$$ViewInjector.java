/*
 * Binds MainActivity's drawer and toolbar fields by id from the source and nulls them in reset. A
 * missing id or a different view type makes inject fail.
 */
package im.fir.android.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import im.fir.android.R;

public class MainActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source)
  {
    target.mDrawer = ((DrawerLayout)finder.findRequiredView(source, R.id.drawer, "field 'mDrawer'"));
    target.mToolbar = ((Toolbar)finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar'"));
  }

  public static void reset(MainActivity target)
  {
    target.mDrawer = null;
    target.mToolbar = null;
  }
}
