/*
 * Turns a SwipeRefreshLayout on only while the list shows its top row, and passes every scroll
 * event on to other listeners added to it. When the scroll state changes, the added listeners hear
 * of it first. Then the first completely visible position is compared with topPosition to set the
 * swipe layout's enabled flag. The RecyclerView must use a LinearLayoutManager or a subclass of
 * it, because the cast in onScrollStateChanged fails otherwise.
 */
package im.fir.android.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SwipeRefreshLayoutToggleScrollListener extends RecyclerView.OnScrollListener {
    private SwipeRefreshLayout swipeLayout;
    /**
     * Raw list of RecyclerView.OnScrollListener, called in the order they were added; a listener
     * added twice is called twice.
     */
    private List listeners = new ArrayList();
    /**
     * Adapter position that counts as the top; with the default 0, refresh is enabled only when
     * the first row is fully visible.
     */
    private int topPosition = 0;

    public SwipeRefreshLayoutToggleScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        super();
        swipeLayout = swipeRefreshLayout;
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        listeners.add(listener);
    }

    public boolean removeScrollListener(RecyclerView.OnScrollListener listener) {
        return listeners.remove(listener);
    }

    public void setTopPosition(int topPosition) {
        this.topPosition = topPosition;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        dispatchScrollStateChanged(recyclerView, newState);

        int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        // NO_POSITION means no item is completely visible, e.g. a single row taller than the list.
        // The enabled state is then left unchanged.
        if(firstVisibleItem != RecyclerView.NO_POSITION) {
            // With topPosition 0, a fully visible first row 0 enables refresh and a first row of 3
            // disables it.
            swipeLayout.setEnabled(firstVisibleItem == topPosition);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        dispatchScrolled(recyclerView, dx, dy);
    }

    private void dispatchScrolled(RecyclerView recyclerView, int dx, int dy) {
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((RecyclerView.OnScrollListener) i.next()).onScrolled(recyclerView, dx, dy);
        }
    }

    private void dispatchScrollStateChanged(RecyclerView recyclerView, int newState) {
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((RecyclerView.OnScrollListener) i.next()).onScrollStateChanged(recyclerView, newState);
        }
    }
}
