/*
 * Shows a server-fed list in a RecyclerView with swipe-to-refresh, an empty-state layout and a
 * loading footer, leaving the URLs, layout, adapter and JSON handling to subclasses. A swipe runs
 * fetchData, which loads the whole list from getUrl() as a JSON array. loadPage, used by
 * reloadFirstPage and loadNextPage, fetches one page from buildUrl(page) as a JSON object. Both
 * paths hand the parsed JSON to a subclass hook on a background task, then update the spinner,
 * footer and empty layout on the UI thread. Page 1 reports progress with the swipe spinner and
 * later pages with the footer.
 */
package im.fir.android.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.fir.android.R;
import im.fir.android.activity.MainActivity;
import im.fir.android.adapters.HeaderViewRecyclerAdapter;
import im.fir.android.app.FirApplication;
import im.fir.android.data.FirApiConnector;
import im.fir.android.utils.CommonUtils;
import im.fir.android.utils.Debug;
import im.fir.android.utils.ListViewUtils;
import im.fir.android.views.LoadingFooter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extend this to load paged JSON lists from a url.
 */
public abstract class BasePageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
  /**
   * Built by createAdapter() in onCreateView and cast to HeaderViewRecyclerAdapter to attach the
   * footer, so subclasses must return that adapter type or view creation throws
   * ClassCastException.
   */
  private RecyclerView.Adapter mAdapter;

  int pageSize;
  int totalPages;
  private LinearLayoutManager layoutManager;

  /**
   * Footer row at the end of the list. It shows Loading while loadNextPage runs, Idle after a page
   * finishes or fails, and TheEnd when currentPage equals totalPage at view creation.
   */
  LoadingFooter loadingFooter;
  int visibleCount;

  @InjectView(R.id.list_view) RecyclerView mListRecycle;
  @InjectView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
  @InjectView(R.id.empty_layout) LinearLayout mEmptyLayout;

  /**
   * One-based page index. loadNextPage requests currentPage + 1, and a page response updates the
   * empty layout only while this is 1.
   */
  protected int currentPage = 1;
  /**
   * With the defaults 1 and 0, the check in onCreateView does not match, so the footer keeps its
   * initial state unless a subclass sets these values.
   */
  protected int totalPage = 0;
  protected long lastTimestamp = 0;

  private boolean pendingLoad = false;

  protected abstract int getLayoutResource();

  /**
   * Runs in doInBackground, off the UI thread, so implementations must not touch views. The empty
   * layout is updated only after this returns.
   */
  protected abstract void onArrayLoaded(JSONArray array);

  /**
   * Called off the UI thread with a single page's response, which onPostExecute also reads for an
   * integer "totalCount" on page 1.
   */
  protected abstract void onObjectLoaded(JSONObject object);

  protected abstract String getUrl();

  /**
   * Must return the URL for the given one-based page. getUrl() is used only by fetchData and must
   * serve a JSON array.
   */
  protected abstract String buildUrl(int page);

  protected abstract RecyclerView.Adapter createAdapter();

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Not attached to the container here because the fragment manager adds the returned view
    // itself.
    View view = inflater.inflate(getLayoutResource(), container, false);
    // Must run before the fields are used below, or mSwipeRefreshLayout and mListRecycle are still
    // null.
    ButterKnife.inject(this, view);
    mSwipeRefreshLayout.setColorSchemeResources(R.color.icon_red, R.color.refresh_blue);
    layoutManager = new LinearLayoutManager(getActivity());
    mListRecycle.setLayoutManager(layoutManager);
    mListRecycle.setHasFixedSize(true);
    ImageLoader.getInstance();
    mAdapter = createAdapter();
    mListRecycle.setAdapter(mAdapter);

    // The footer is added as a footer view through the adapter, so it stays after the last data
    // row.
    loadingFooter = new LoadingFooter(getActivity(), mListRecycle);
    ((HeaderViewRecyclerAdapter)getAdapter()).addFooterView(loadingFooter.getView());
    Debug.logDebug("state",loadingFooter.getState().toString());
    mSwipeRefreshLayout.setOnRefreshListener(this);
    if (currentPage == totalPage) {
      loadingFooter.setState(LoadingFooter.State.TheEnd);
    }
    return view;
  }

  /**
   * Switches the footer to Loading before the request. For example, with currentPage 1 this
   * requests page 2 with refresh false, so the request ends by resetting the footer rather than
   * the spinner.
   */
  protected void loadNextPage() {
    loadingFooter.setState(LoadingFooter.State.Loading);
    loadPage(currentPage + 1);
  }

  /**
   * A swipe reloads the full list through fetchData and getUrl(), not through loadPage(1).
   */
  @Override public void onRefresh() {
    fetchData();
  }

  /**
   * Resets the footer to Idle first, since page 1 reports its progress with the swipe spinner
   * instead.
   */
  protected void reloadFirstPage() {
    loadingFooter.setState(LoadingFooter.State.Idle);
    loadPage(1);
  }

  /**
   * Requests one page. Page 1 is treated as a refresh: the spinner turns on if it is not already
   * running. Other pages rely on the footer state set by the caller.
   */
  protected void loadPage(final int page) {
    boolean refresh = page == 1;
    if (!mSwipeRefreshLayout.isRefreshing() && refresh) {
      mSwipeRefreshLayout.setRefreshing(true);
    }

    // With no network nothing is requested. Both indicators are reset so the user can try again.
    if (!CommonUtils.isNetworkAvailable()) {
      Toast.makeText(FirApplication.getContext(),
          FirApplication.getContext().getString(R.string.toast_network_not_available), Toast.LENGTH_SHORT).show();
      mSwipeRefreshLayout.setRefreshing(false);
      loadingFooter.setState(LoadingFooter.State.Idle);
    } else {
      // buildUrl is called twice, once for the log and once for the request, so it should return
      // the same URL both times.
      Debug.logDebugMessage(buildUrl(page));
      FirApiConnector.getInstance().get(buildUrl(page), new JsonHttpResponseHandler() {
        @Override public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          // The subclass hook runs in the background. Everything in onPostExecute then runs on the
          // UI thread, after the hook has finished.
          CommonUtils.executeTask(new AsyncTask() {
            @Override protected Object doInBackground(Object[] params) {
              onObjectLoaded(response);
              return null;
            }

            @Override protected void onPostExecute(Object o) {
              super.onPostExecute(o);
              Log.e("mpage", currentPage+"");
              // Reads currentPage, not the page that was requested. If "totalCount" is missing or
              // not an integer, the JSONException is printed and the empty layout keeps its
              // visibility.
              if (currentPage == 1) {
                try {
                  if (response.getInt("totalCount") == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                  } else {
                    mEmptyLayout.setVisibility(View.GONE);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

              // Only the indicator that this request started is reset: the spinner for page 1, the
              // footer for later pages.
              if (refresh) {
                mSwipeRefreshLayout.setRefreshing(false);
              } else {
                loadingFooter.setState(LoadingFooter.State.Idle);
              }
            }
          });
        }

        @Override public void onFinish() {
          super.onFinish();
        }

        // Runs on the callback thread with whatever JSON error body came back, which may be null.
        @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          try {
            // Code 31 is treated as failed authentication, and stored data is cleared through the
            // host, which must be a MainActivity. Any other failure, a body without a code
            // included, asks for a retry.
            if (errorResponse != null && errorResponse.has("code") && errorResponse.getInt("code") == 31) {
              Toast.makeText(FirApplication.getContext(),
                  FirApplication.getContext().getString(R.string.toast_authentication_fail), Toast.LENGTH_SHORT)
                  .show();
              ((MainActivity) getActivity()).clearAllData();
            } else {
              Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.toast_please_retry),
                  Toast.LENGTH_SHORT).show();
              // If refresh is true but the spinner has already stopped, the footer is set to Idle
              // instead. The authentication branch above leaves both indicators as they are.
              if (refresh && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
              } else {
                loadingFooter.setState(LoadingFooter.State.Idle);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

      });
    }
  }

  /**
   * Loads the entire list from getUrl() and shows the spinner for the whole request.
   */
  protected void fetchData() {
    if (!mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(true);
    }

    // Without a network only the spinner is reset. The footer is never touched on this path.
    if (!CommonUtils.isNetworkAvailable()) {
      Toast.makeText(FirApplication.getContext(),
          FirApplication.getContext().getString(R.string.toast_network_not_available), Toast.LENGTH_SHORT).show();
      mSwipeRefreshLayout.setRefreshing(false);
    } else {
      Debug.logDebugMessage(getUrl());
      FirApiConnector.getInstance().get(getUrl(), new JsonHttpResponseHandler() {

        // Only a JSON array body reaches this override. The array goes to onArrayLoaded, and the
        // empty layout shows when the array has length 0.
        @Override public void onSuccess(int statusCode, Header[] headers, final JSONArray jsonArray) {
          super.onSuccess(statusCode, headers, jsonArray);
          CommonUtils.executeTask(new AsyncTask() {
            @Override protected Object doInBackground(Object[] params) {
              onArrayLoaded(jsonArray);
              return null;
            }

            @Override protected void onPostExecute(Object o) {
              super.onPostExecute(o);
              if (jsonArray.length() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
              } else {
                mEmptyLayout.setVisibility(View.GONE);
              }
            }
          });
        }

        // Stops the spinner once the request ends, whether it succeeded or failed.
        @Override public void onFinish() {
          super.onFinish();
          mSwipeRefreshLayout.setRefreshing(false);
        }

        // Matches the exact string "Authentication failed" under "errors"; here a numeric code is
        // not checked. The host activity must be a MainActivity for the data to be cleared.
        @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          try {
            // Any failure but a rejected token, a body without an errors string included, asks for
            // a retry.
            if (errorResponse != null && errorResponse.has("errors") && errorResponse.getString("errors").equals("Authentication failed")) {
              Toast.makeText(FirApplication.getContext(),
                  FirApplication.getContext().getString(R.string.toast_authentication_fail), Toast.LENGTH_SHORT)
                  .show();
              ((MainActivity) getActivity()).clearAllData();
            } else {
              Toast.makeText(FirApplication.getContext(), FirApplication.getContext().getString(R.string.toast_please_retry),
                  Toast.LENGTH_SHORT).show();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  private void onSetupDone() {

  }

  private void onLoadStart() {

  }

  /**
   * Returns the adapter from createAdapter(). It is null until onCreateView has run.
   */
  protected RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Scrolls to the top first, then reloads page 1 through loadPage with the spinner, not through
   * fetchData.
   */
  public void resetList() {
    ListViewUtils.scrollToTop(mListRecycle);
    reloadFirstPage();
  }
}
