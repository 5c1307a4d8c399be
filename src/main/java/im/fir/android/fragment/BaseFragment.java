/*
 * Base for the app's fragments: each stop calls FirApiConnector.cancelAll() after the framework's
 * onStop.
 */
package im.fir.android.fragment;

import android.support.v4.app.Fragment;

import im.fir.android.data.FirApiConnector;

public class BaseFragment extends Fragment {

  @Override public void onStop() {
    super.onStop();
    FirApiConnector.cancelAll();
  }
}
