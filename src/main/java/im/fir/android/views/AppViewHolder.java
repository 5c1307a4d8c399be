/*
 * Holds the title, subtitle and icon views of one app row, and passes a tap anywhere on the row,
 * together with the row view, to the IMyViewHolderClicks given at construction.
 */
package im.fir.android.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.fir.android.R;

public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public IMyViewHolderClicks clickListener;

    public AppViewHolder(View itemLayoutView, IMyViewHolderClicks listener) {
        super(itemLayoutView);

        clickListener = listener;
        titleView = (TextView) itemLayoutView.findViewById(R.id.app_name);
        subtitleView = (TextView) itemLayoutView.findViewById(R.id.app_subtitle);
        iconView = (ImageView) itemLayoutView.findViewById(R.id.app_icon);
        itemLayoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no null check, so the holder must be built with a non-null listener.
        clickListener.onItemClick(v);
    }

    public static interface IMyViewHolderClicks {
        void onItemClick(View v);
    }
}
