package im.fir.android.views;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.fir.android.R;

/**
 * The footer under a paged list: empty while Idle, a spinner while Loading, an end-of-list text
 * at TheEnd.
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, TheEnd
    }

    private final View mLoadingFooter;
    private final ProgressBar mProgress;
    private final TextView mText;
    private State mState = State.Idle;

    public LoadingFooter(Activity activity, RecyclerView recyclerView) {
        // Inflated without a parent (RecyclerView needs a LayoutManager to make layout params), then
        // given the full width of the list.
        mLoadingFooter = activity.getLayoutInflater().inflate(R.layout.loading_footer, null);
        mLoadingFooter.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.loading_footer_progress);
        mText = (TextView) mLoadingFooter.findViewById(R.id.loading_footer_text);
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        mProgress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        mText.setVisibility(state == State.TheEnd ? View.VISIBLE : View.GONE);
    }
}
