/*
 * Lists the user's apps from a local table through a cursor loader and refreshes that table from
 * the API. onCreateView restores paging state from preferences, builds the base view and starts
 * loader 0. Each finished cursor is swapped into the wrapped MyListCursorAdapter, and an empty
 * cursor calls fetchData unless the main activity's clearing flag is set. onArrayLoaded replaces
 * every stored app inside one transaction on the table the loader queries. The floating button
 * starts a QR scan whose URL result opens in FirWebActivity, and onDetach saves the paging state
 * back.
 */
package im.fir.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.InjectView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import im.fir.android.R;
import im.fir.android.activity.AppActivity;
import im.fir.android.activity.FirWebActivity;
import im.fir.android.activity.MainActivity;
import im.fir.android.adapters.HeaderViewRecyclerAdapter;
import im.fir.android.adapters.MyListCursorAdapter;
import im.fir.android.app.FirApplication;
import im.fir.android.data.FirApiConnector;
import im.fir.android.module.AccessToken;
import im.fir.android.module.App;
import im.fir.android.utils.Category;
import im.fir.android.utils.Debug;
import im.fir.android.utils.PreferenceUtils;
import im.fir.android.views.FloatingActionButton;
import im.fir.android.views.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoaderCallbacks is used as a raw type, so the callbacks receive a plain Loader and Object and
 * onLoadFinished casts the data to Cursor.
 */
public class MyAppFragment extends BasePageListFragment
        implements LoaderManager.LoaderCallbacks {

    @InjectView(R.id.normal_plus)
    FloatingActionButton mNormalPlus;
    /**
     * Written by newInstance and read in onAttach.
     */
    private static final String SECTION_NUMBER_KEY = "section_number";
    private Category category;
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    /**
     * Return an instance of this fragment.
     *
     * @param sectionNumber section number to load.
     * @return a {@link MyAppFragment} instance.
     */
    public static MyAppFragment newInstance(int sectionNumber) {
        MyAppFragment fragment = new MyAppFragment();
        Bundle args = new Bundle();
        args.putInt(SECTION_NUMBER_KEY, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a first run these default to timestamp 0, page 1 and total 0. onDetach writes them
        // back under the same keys.
        lastTimestamp = PreferenceUtils.getLong("app_list_timestamp", 0);
        currentPage = PreferenceUtils.getInt("app_list_page", 1);
        totalPage = PreferenceUtils.getInt("app_list_total_page", 0);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mNormalPlus must be bound by the time super.onCreateView returns, because it is used
        // right after.
        mNormalPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQrScan();
            }
        });

        // Loader id 0 with this fragment as the callbacks. On re-creation the LoaderManager reuses
        // a loader that already exists under this id.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    public void startQrScan() {
        // The scan is limited to QR formats within a 200 by 200 dp rectangle, and the result
        // arrives in onActivityResult.
        IntentIntegrator.forSupportFragment(this)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                .setScanningRectangle(Utils.dpToPx(200, getResources()), Utils.dpToPx(200,
                        getResources()))
                .setPrompt(getActivity().getString(R.string.qrcode_reader))
                .initiateScan();
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_my_app;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Starts from App.getCursor(); the loader's cursor later replaces it through swapCursor.
        // The wrapping HeaderViewRecyclerAdapter is unwrapped in showCursor and onLoaderReset, so
        // that pairing must stay.
        MyListCursorAdapter adapter = new MyListCursorAdapter(getActivity(), App.getCursor(), 0, new MyListCursorAdapter.IMyViewHolderClicks() {
            @Override
            public void onAppItemClick(View view, App app) {
                AppActivity.start(getActivity(), mNormalPlus, app);
            }

            @Override
            public void onAppInstallClick(ImageView view, App app) {

                Intent intent = new Intent(getActivity(), FirWebActivity.class);
                String accessToken = AccessToken.findFirst().token;
                // Only apps of type "android" open an install page; taps on other types do
                // nothing.
                if (app.type.equals("android")) {
                    intent.putExtra("url", "https://download.appstore.example/v2/app/install/" + app.id + "?access_token=" + accessToken);
                    startActivity(intent);
                }
            }
        });

        return new HeaderViewRecyclerAdapter(adapter);
    }

    @Override
    protected String buildUrl(int page) {
        return null;
    }

    @Override
    protected String getUrl() {
        String accessToken = AccessToken.findFirst().token;
        Log.e("url", FirApiConnector.getApiBase() + "/apps");
        // The token fills %1$s. For example, token "abc" gives the api base plus
        // "/apps?access_token=abc".
        return String.format(FirApiConnector.getApiBase() + "/apps?access_token=%1$s",accessToken);
    }

    @Override
    protected void onObjectLoaded(JSONObject response) {

    }

    @Override
    protected void onArrayLoaded(JSONArray response) {
        // An empty array returns early, so the stored apps are kept rather than wiped.
        if (response.length() == 0)
            return;
        try {
                // The delete and all inserts commit together. On a JSONException
                // setTransactionSuccessful is skipped, so endTransaction rolls back and the old
                // rows remain.
                ActiveAndroid.beginTransaction();
                App.deleteAll();
                Debug.logDebugMessage(response.toString());

                for (int i = 0; i < response.length(); i++) {
                    JSONObject appJson = response.getJSONObject(i);
                    Debug.logDebugMessage(appJson.toString());
                    App app = App.fromJson(appJson);
                    app.save();
                    Debug.logDebugMessage(app.name);
                }
                ActiveAndroid.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        // Requires a MainActivity host and the arguments from newInstance, or the cast or the
        // getInt call fails.
        super.onAttach(activity);
        ((MainActivity) activity).setTitleForPosition(getArguments()
                .getInt(SECTION_NUMBER_KEY));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Queries the content provider URI for App with no projection, selection or sort order,
        // which yields every row and column.
        return new CursorLoader(getActivity(),
                ContentProvider.createUri(App.class, null),
                null, null, null, null);
    }
    public void showCursor(Loader loader, Cursor data) {
        ((MyListCursorAdapter) ((HeaderViewRecyclerAdapter) getAdapter()).getWrappedAdapter()).swapCursor(data);
        // Fetches only for a non-null cursor with zero rows, and never while the activity's
        // clearing flag is set.
        if (!((MainActivity) getActivity()).clearing && data != null && data.getCount() == 0) {
            fetchData();
        }
    }

    /**
     * Swaps in null so the adapter lets go of the cursor that is being reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        ((MyListCursorAdapter)((HeaderViewRecyclerAdapter)getAdapter()).getWrappedAdapter()).swapCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner; those go to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // A cancelled scan has null contents and does nothing.
            if (scanResult.getContents() != null) {
                if (!scanResult.getContents().matches("https?://.*")) {
                    Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.not_item_in_QRcddde), Toast.LENGTH_SHORT).show();
                } else {
                    Intent webIntent = new Intent(getActivity(), FirWebActivity.class);
                    webIntent.putExtra("url", scanResult.getContents());
                    startActivity(webIntent);
                }
            }
        } else {

            // else continue with any other code you need in the method
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDetach() {
        // Saves the paging state under the keys onCreateView reads, then empties the adapter's
        // shared displayedImages collection.
        PreferenceUtils.putLong("app_list_timestamp", lastTimestamp);
        PreferenceUtils.putInt("app_list_page", currentPage);
        PreferenceUtils.putInt("app_list_total_page", totalPage);
        MyListCursorAdapter.AnimateFirstDisplayListener.displayedImages.clear();
        super.onDetach();
    }
}
