package de.gardevo.pxc.catalog.activities.extended_contacts;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Requests the next distributor page when scrolling nears the end. The loading flag blocks further
 * requests until setLoading(false).
 */
final class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int mVisibleThreshold = 5;
    private boolean loading = false;
    private RequestController mRequestController;

    public EndlessScrollListener(int visibleThreshold, RequestController requestController) {
        this.mVisibleThreshold = visibleThreshold;
        this.mRequestController = requestController;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        final int totalItemCount = view.getLayoutManager().getItemCount();
        // The layout manager must be a StaggeredGridLayoutManager; only the first span is checked.
        final int firstVisibleItem = ((StaggeredGridLayoutManager) view.getLayoutManager()).findFirstCompletelyVisibleItemPositions(null)[0];
        final int lastVisibleItem = ((StaggeredGridLayoutManager) view.getLayoutManager()).findLastVisibleItemPositions(null)[0];

        // Example: with 40 items, the last visible position at 38, the first at 30 and a threshold
        // of 5, 2 <= 35 holds, so a page is requested. A list of one item never triggers a
        // request.
        if (!loading && (totalItemCount - lastVisibleItem) <= (firstVisibleItem + mVisibleThreshold) && totalItemCount > 1) {

            // Set even without a controller, so no further request fires until it is reset. It is
            // set first, so a controller that requests nothing can reset it at once.
            loading = true;

            if (mRequestController != null) {
                mRequestController.requestDistributors(false);
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

}
