/*
 * Wraps another RecyclerView adapter and adds fixed footer views after its items. Positions below
 * the wrapped item count go to the wrapped adapter. Each later position is a footer with index
 * position minus that count, and its view type is FOOTER_VIEW_TYPE plus that index. The observer
 * registered in the constructor passes the wrapped adapter's change events on unchanged, because
 * footers come after the items and so a wrapped position is also the outer position. Footer
 * holders only carry the given view and are never bound.
 */
package im.fir.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows footer views after its items. Changes of the wrapped adapter are
 * passed on, so the list refreshes when it swaps its data.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Footer i has view type FOOTER_VIEW_TYPE + i, far from the wrapped adapter's own types.
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter mWrappedAdapter;
    /**
     * These are the footer views in display order. The footer at index i has view type
     * Integer.MIN_VALUE + i.
     */
    private final List<View> mFooterViews = new ArrayList<>();

    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        mWrappedAdapter = adapter;
        // Footers come after the wrapped items, so positions need no shifting.
        mWrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only moves one item at a time.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        // After the add, getItemCount already counts the new footer, so the last position is the
        // new one. For example, 5 items and no footers gives a count of 6, and position 5 is
        // inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return mWrappedAdapter;
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int wrappedCount = mWrappedAdapter.getItemCount();
        if (position < wrappedCount) {
            return mWrappedAdapter.getItemViewType(position);
        }
        // For example, with 3 wrapped items, position 4 is footer index 1, which gives type
        // Integer.MIN_VALUE + 1. Starting at MIN_VALUE and adding a small index cannot overflow.
        return FOOTER_VIEW_TYPE + position - wrappedCount;
    }

    @Override
    public long getItemId(int position) {
        if (position < mWrappedAdapter.getItemCount()) {
            return mWrappedAdapter.getItemId(position);
        }
        // Footers have no stable ids.
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type from MIN_VALUE up to MIN_VALUE plus the footer count is treated as a footer.
        // The wrapped adapter must therefore keep its own view types outside that range, or its
        // rows would get footer views.
        if (viewType >= FOOTER_VIEW_TYPE && viewType < FOOTER_VIEW_TYPE + mFooterViews.size()) {
            return new FooterViewHolder(mFooterViews.get(viewType - FOOTER_VIEW_TYPE));
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped here, so their views are shown exactly as they were added.
        if (position < mWrappedAdapter.getItemCount()) {
            mWrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
