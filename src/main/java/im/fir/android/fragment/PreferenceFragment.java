/*
 * The settings page. newInstance stores the section number in the arguments, and onAttach asks the
 * MainActivity host to set its title for that section. The view shows the current version name,
 * and tapping the update row runs FirApplication.checkUpdate. If an update is needed,
 * FirWebActivity opens on the update URL. If not, a toast is shown.
 */
package im.fir.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import im.fir.android.R;
import im.fir.android.activity.FirWebActivity;
import im.fir.android.activity.MainActivity;
import im.fir.android.app.FirApplication;
import im.fir.android.utils.CommonUtils;

/**
 * Settings page: shows the app version and checks for an update on tap.
 */
public class PreferenceFragment extends BaseFragment {

  private static final String SECTION_NUMBER_ARG = "section_number";

  public static PreferenceFragment newInstance(int sectionNumber) {
    PreferenceFragment fragment = new PreferenceFragment();
    Bundle args = new Bundle();
    args.putInt(SECTION_NUMBER_ARG, sectionNumber);
    // Unlike constructor parameters, arguments are kept when the system recreates the fragment.
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The host must be a MainActivity, and the fragment must come from newInstance, because
   * getArguments is null otherwise.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    ((MainActivity) activity).setTitleForPosition(getArguments().getInt(SECTION_NUMBER_ARG));
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_preference, container, false);
    ((TextView) view.findViewById(R.id.pref_update_summary)).setText(
        getString(R.string.pref_summary_version, CommonUtils.getVersionName(getActivity())));
    view.findViewById(R.id.pref_update).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        checkUpdate();
      }
    });
    return view;
  }

  private void checkUpdate() {
    ((FirApplication) getActivity().getApplication()).checkUpdate(new FirApplication.UpdateCallback() {
      @Override public void onUpdateChecked(Bundle bundle) {
        // The answer may arrive after the user left this page.
        if (!isAdded()) return;
        // Every bundle from checkUpdate has "isNeedUpdate", and only a version result sets it to
        // true together with "updateUrl".
        if (bundle.getBoolean("isNeedUpdate")) {
          Intent intent = new Intent(getActivity(), FirWebActivity.class);
          intent.putExtra("url", bundle.getString("updateUrl"));
          intent.putExtra("title", getString(R.string.pref_title_update));
          startActivity(intent);
        } else {
          Toast.makeText(getActivity(), R.string.pref_update_current, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
}
