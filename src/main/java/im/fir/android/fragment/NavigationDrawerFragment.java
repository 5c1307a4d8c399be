/*
 * A drawer fragment that lists four sections (my apps, settings, feedback, logout) under the
 * user's name and email. The host activity must implement NavigationDrawerCallbacks, as onAttach
 * casts it, and must call setUp once its layout is set. setUp connects a drawer toggle to the
 * toolbar, fills in the header and selects section 1. List taps and setUp both go through
 * selectItem, which checks the row, closes the drawer and reports a 1-based position. For example,
 * tapping feedback (index 2) reports 3.
 */
package im.fir.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.fir.android.R;
import im.fir.android.module.User;

/**
 * Drawer with the user header and the 4 sections; positions start at 1 (list index + 1).
 */
public class NavigationDrawerFragment extends Fragment {

  /**
   * This is null while detached, and selectItem then skips the callback.
   */
  private NavigationDrawerCallbacks mCallbacks;
  private DrawerLayout mDrawerLayout;
  private View mFragmentContainerView;
  private ListView mDrawerList;
  private TextView mUserName;
  private TextView mUserEmail;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that does not implement the interface throws ClassCastException here.
    mCallbacks = (NavigationDrawerCallbacks) activity;
  }

  @Override public void onDetach() {
    super.onDetach();
    mCallbacks = null;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    mUserName = (TextView) view.findViewById(R.id.drawer_user_name);
    mUserEmail = (TextView) view.findViewById(R.id.drawer_user_email);
    mDrawerList = (ListView) view.findViewById(R.id.drawer_list);
    // The order of this array sets the reported positions 1 to 4.
    mDrawerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
        new String[] {
            getString(R.string.title_my_apps), getString(R.string.title_settings),
            getString(R.string.title_feedback), getString(R.string.title_logout)
        }));
    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        selectItem(index + 1);
      }
    });
    return view;
  }

  /**
   * Called by the host once its layout is set; selects position 1 (the apps list).
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, User user) {
    // This is the view holding this fragment, which the DrawerLayout opens, closes and checks.
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = drawerLayout;
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
        R.string.drawer_open, R.string.drawer_close) {
      @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // the host's menu callback shows the title of the section chosen
        getActivity().supportInvalidateOptionsMenu();
      }
    };
    mDrawerLayout.addDrawerListener(toggle);
    // This is called after the listener is added, so the toggle icon matches the drawer's current
    // state.
    toggle.syncState();
    // user must not be null.
    mUserName.setText(user.name);
    mUserEmail.setText(user.email);
    // The host gets a callback for section 1 during setUp, before the user taps anything.
    selectItem(1);
  }

  private void selectItem(int position) {
    // The 1-based position is turned back into a list index.
    mDrawerList.setItemChecked(position - 1, true);
    closeDrawer();
    if (mCallbacks != null) {
      mCallbacks.onNavigationDrawerItemSelected(position);
    }
  }

  public boolean isDrawerOpen() {
    // This returns false before setUp.
    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
  }

  public void closeDrawer() {
    // Before setUp this does nothing.
    if (mDrawerLayout != null) {
      mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
  }

  public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
  }
}
