/*
 * Hosts the signed-in screen: a toolbar used as the action bar, a drawer fragment set up with the
 * User from LoadActivity, and a container whose fragment is swapped by drawer position. On create
 * it asks the application for an update check and, when one is needed, offers a dialog that opens
 * the update URL in FirWebActivity. Drawer position 4 wipes local records, list paging
 * preferences, image caches and cookies in the background, then returns to LoadActivity.
 * setTitleForPosition and updateTitle manage the toolbar title.
 */
package im.fir.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;

import butterknife.InjectView;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.fir.android.R;
import im.fir.android.app.FirApplication;
import im.fir.android.data.FirApiConnector;
import im.fir.android.fragment.FeedbackFragment;
import im.fir.android.fragment.MyAppFragment;
import im.fir.android.fragment.NavigationDrawerFragment;
import im.fir.android.fragment.PreferenceFragment;
import im.fir.android.module.AccessToken;
import im.fir.android.module.App;
import im.fir.android.module.User;
import im.fir.android.utils.CommonUtils;
import im.fir.android.utils.PreferenceUtils;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends BaseActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks {

  @InjectView(R.id.drawer) DrawerLayout mDrawer;
  @InjectView(R.id.tool_bar) Toolbar mToolbar;
  private NavigationDrawerFragment drawerFragment;
  private CharSequence mTitle;
  /**
   * Set to true once clearing starts.
   */
  public boolean clearing = false;
  /**
   * Last selected drawer position. It starts at 0, so the first pick of any of 1 to 4 passes the
   * guard.
   */
  private int pos = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置toolbar...

    setSupportActionBar(mToolbar);
    Intent intent = getIntent();
    // Expects extras holding a Parcelable "user". When that value is null the drawer is never set
    // up.
    User user = intent.getExtras().getParcelable("user");
    drawerFragment =
        (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
    if (user != null) {
      drawerFragment.setUp(R.id.fragment_drawer, mDrawer, mToolbar, user);
    }
    // 检查更新, 结果通过回调返回
    FirApplication app = (FirApplication) getApplicationContext();
    app.checkUpdate(new FirApplication.UpdateCallback() {
      @Override public void onUpdateChecked(Bundle bundle) {
        // The callback Bundle carries isNeedUpdate (false when missing), changeLog and updateUrl.
        // A null or empty changeLog shows the placeholder string.
        boolean isNeedUpdate = bundle.getBoolean("isNeedUpdate");
        if (isNeedUpdate) {
          String changeLog = bundle.getString("changeLog");
          final String updateUrl = bundle.getString("updateUrl");
          final String content = TextUtils.isEmpty(changeLog) ? getString(R.string.update_content_placeholder) : changeLog;
          final MaterialDialog dialog = new MaterialDialog(MainActivity.this);
          dialog.setTitle(getString(R.string.new_version_available));
          dialog.setMessage(content);
          dialog.setPositiveButton(getString(R.string.update_now), new View.OnClickListener() {
            @Override public void onClick(View view) {
              // Opens FirWebActivity with the update URL and a title, then closes the dialog.
              Intent up = new Intent(getApplicationContext(), FirWebActivity.class);
              up.putExtra("url", updateUrl);
              up.putExtra("title", getApplicationContext().getString(R.string.pref_title_update));
              startActivity(up);
              dialog.dismiss();
            }
          });

          dialog.setNegativeButton(getString(R.string.dismiss), new View.OnClickListener() {
            @Override public void onClick(View view) {
              dialog.dismiss();
            }
          });

          dialog.show();
        }
      }
    });
  }

  @Override protected int getLayoutResource() {
    return R.layout.activity_main;
  }

  @Override public Toolbar getToolbar() {
    return mToolbar;
  }

  //item选择
  @Override public void onNavigationDrawerItemSelected(int position) {
    // Reselecting the current position does nothing. For example, tapping 2 twice ignores the
    // second tap. pos is stored before the switch, so position 4 and unlisted positions are
    // recorded too.
    if (position == pos) return;//点击的自己
    pos = position;
    FragmentManager fragmentManager = getSupportFragmentManager();
    switch (position) {
      // Positions 1 to 3 each replace the container's fragment with newInstance(position).
      case 1:
        MyAppFragment myAppFragment = new MyAppFragment();
        fragmentManager.beginTransaction()
            .replace(R.id.container, MyAppFragment.newInstance(position))
            .commit();
        break;
      case 2:
        new PreferenceFragment();
        fragmentManager.beginTransaction()
            .replace(R.id.container, PreferenceFragment.newInstance(position))
            .commit();
        break;
      case 3:
        new FeedbackFragment();
        fragmentManager.beginTransaction()
            .replace(R.id.container, FeedbackFragment.newInstance(position))
            .commit();
        break;
      case 4:
        // Position 4 shows no fragment and clears data instead.
        clearAllData();
        break;
    }
  }


  public void clearAllData() {
    // doInBackground does the wiping off the main thread. onPostExecute runs on the main thread
    // afterwards.
    CommonUtils.executeTask(new AsyncTask<Object, Object, Object>() {
      @Override protected Object doInBackground(Object... params) {
        try {
          clearing = true;
          // The three deletes share one ActiveAndroid transaction. endTransaction in finally
          // always closes it, and if a delete throws before setTransactionSuccessful, the deletes
          // are rolled back. The exception then escapes before preferences and caches are touched.
          ActiveAndroid.beginTransaction();
          App.deleteAll();
          User.deleteAll();
          AccessToken.deleteAll();
          ActiveAndroid.setTransactionSuccessful();
        } finally {
          ActiveAndroid.endTransaction();
        }
        // clear preferences
        PreferenceUtils.removeKey("msg_list_timestamp");
        PreferenceUtils.removeKey("msg_list_page");
        PreferenceUtils.removeKey("app_list_page");
        PreferenceUtils.removeKey("msg_list_total_page");
        PreferenceUtils.removeKey("app_list_total_page");
        PreferenceUtils.removeKey("app_list_timestamp");
        // 清除图片缓存
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        // clear webview cookie
        CookieManager.getInstance().removeAllCookie();
        // clear cookies of the api connector
        FirApiConnector.getInstance().cookieStore.clear();
        return null;
      }

      @Override protected void onPostExecute(Object o) {
        clearing = true;
        // Returns to LoadActivity, which looks up the current user again. finish() keeps Back from
        // reaching this screen.
        Intent loadIntent = new Intent(MainActivity.this, LoadActivity.class);
        startActivity(loadIntent);
        finish();
        super.onPostExecute(o);
      }
    });



  }

  /**
   * Uses mTitle, which stays null until setTitleForPosition has handled a position from 1 to 4.
   */
  public void updateTitle() {
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(mTitle);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // With the drawer closed, the title is refreshed and true is returned. With it open, the
    // superclass decides.
    if (!drawerFragment.isDrawerOpen()) {
      updateTitle();
      return true;
    }
    return super.onCreateOptionsMenu(menu);
  }

  public void setTitleForPosition(int position) {
    // Unlisted positions leave mTitle unchanged.
    switch (position) {
      case 1:
        mTitle = getString(R.string.title_my_apps);
        break;
      case 2:
        mTitle = getString(R.string.title_settings);
        break;
      case 3:
        mTitle = getString(R.string.title_feedback);
        break;
      case 4:
        mTitle = getString(R.string.title_logout);
        break;
    }
  }

  @Override public void onBackPressed() {
    // Back first closes an open drawer and only otherwise leaves the screen.
    if (drawerFragment.isDrawerOpen())
      drawerFragment.closeDrawer();
    else
      super.onBackPressed();
  }
}
