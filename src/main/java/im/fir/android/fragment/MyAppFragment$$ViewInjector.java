/*
 * Binds MyAppFragment's floating add button after running the base list fragment's injector for
 * the inherited fields. reset likewise clears the inherited fields through that base injector and
 * then nulls mNormalPlus. The chaining must stay in place so inherited views are also bound and
 * released.
 */
package im.fir.android.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;

import im.fir.android.R;
import im.fir.android.views.FloatingActionButton;

// Generated code from Butter Knife. Do not modify!
public class MyAppFragment$$ViewInjector {
  public static void inject(Finder finder, final im.fir.android.fragment.MyAppFragment target, Object source) {
    im.fir.android.fragment.BasePageListFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.normal_plus, "field 'mNormalPlus'");
    target.mNormalPlus = (FloatingActionButton) view;
  }

  public static void reset(im.fir.android.fragment.MyAppFragment target) {
    im.fir.android.fragment.BasePageListFragment$$ViewInjector.reset(target);
    target.mNormalPlus = null;
  }
}
