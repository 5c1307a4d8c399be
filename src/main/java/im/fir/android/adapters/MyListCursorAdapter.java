/*
 * Shows the rows of an App cursor as AppViewHolder rows, reading a new App from the cursor each
 * time a row is bound or clicked. swapCursor swaps in a new cursor and returns the old one to its
 * caller. Each holder gets a RowClicks that finds the row's current position and gives that row's
 * App to the IMyViewHolderClicks listener. The install icon reports through its own listener call.
 * Icons load through Universal Image Loader, and each URI fades in only the first time it is
 * shown, tracked in a static list that all rows share.
 */
package im.fir.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import im.fir.android.R;
import im.fir.android.module.App;
import im.fir.android.views.AppViewHolder;

/**
 * Shows the App rows of a cursor (App.getCursor()). The cursor belongs to its loader: swapCursor
 * hands the old one back and closes nothing.
 */
public class MyListCursorAdapter extends RecyclerView.Adapter<AppViewHolder> {

    /**
     * All rows use these options: icons are cached in memory and on disk, and EXIF orientation is
     * applied.
     */
    private static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    private final Context mContext;
    private final IMyViewHolderClicks mListener;
    /**
     * One listener serves every row, so the fade-in record is shared by all of them.
     */
    private final AnimateFirstDisplayListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    /**
     * A null cursor gives an empty list, because getItemCount returns 0 for it.
     */
    private Cursor mCursor;

    /**
     * flags is accepted for CursorAdapter compatibility and unused: the loader delivers new
     * cursors through swapCursor.
     */
    public MyListCursorAdapter(Context context, Cursor cursor, int flags, IMyViewHolderClicks listener) {
        mContext = context;
        mCursor = cursor;
        mListener = listener;
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            // If the same cursor is passed again, null is returned instead of it. A caller that
            // closes the returned cursor then cannot close the live one. No refresh is made in
            // this case.
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        // Every row is redrawn from the new cursor. A null newCursor leaves the list empty.
        notifyDataSetChanged();
        return oldCursor;
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false);
        final RowClicks clicks = new RowClicks();
        // The holder and its RowClicks refer to each other, so a click can look up the position
        // the holder currently shows.
        clicks.holder = new AppViewHolder(view, clicks);
        view.findViewById(R.id.app_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so a recycled holder reports the
                // row it shows now, not the row it was created for.
                mListener.onAppInstallClick((ImageView) v, getApp(clicks.position()));
            }
        });
        return clicks.holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ((RowClicks) holder.clickListener).boundPosition = position;
        App app = getApp(position);
        holder.titleView.setText(app.name);
        // For example, type "android" and shortUrl "abc" give the subtitle "android · abc".
        holder.subtitleView.setText(app.type + " · " + app.shortUrl);
        // A missing icon, or the App.NULL_STRING value, clears the image. This stops a recycled
        // holder from still showing the previous row's icon.
        if (app.iconUrl != null && !App.NULL_STRING.equals(app.iconUrl)) {
            ImageLoader.getInstance().displayImage(app.iconUrl, holder.iconView, DISPLAY_OPTIONS,
                    mAnimateFirstListener);
        } else {
            holder.iconView.setImageDrawable(null);
        }
    }

    private App getApp(int position) {
        // This moves the shared cursor. Each call builds a new App, so binds and clicks never
        // share one object.
        mCursor.moveToPosition(position);
        App app = new App();
        app.loadFromCursor(mCursor);
        return app;
    }

    /**
     * Row clicks of one holder, resolved to the App at the holder's position.
     */
    private class RowClicks implements AppViewHolder.IMyViewHolderClicks {
        AppViewHolder holder;
        /**
         * This stays NO_POSITION until the holder's first bind.
         */
        int boundPosition = RecyclerView.NO_POSITION;

        // A holder outside a RecyclerView has no adapter position; the last bound one is used.
        int position() {
            int position = holder.getAdapterPosition();
            // The adapter position comes first, and the last bound position is used only when the
            // holder has none.
            return position != RecyclerView.NO_POSITION ? position : boundPosition;
        }

        @Override
        public void onItemClick(View v) {
            mListener.onAppItemClick(v, getApp(position()));
        }
    }

    public interface IMyViewHolderClicks {
        void onAppItemClick(View view, App app);

        void onAppInstallClick(ImageView view, App app);
    }

    /**
     * Fades an icon in the first time its URI is shown; MyAppFragment clears displayedImages when
     * it detaches.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so every listener and thread uses the same one. It
         * grows by one entry for each new URI until it is cleared.
         */
        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was shown. The URI is then not recorded, so the next
            // successful load still fades in.
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
