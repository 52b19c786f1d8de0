/*
 * Shows the saved search history as a list, one row per request with its date, time and search
 * term. The list comes from the SearchHistoryManager at construction and is fetched again on each
 * notifyDataSetChanged call, so callers refresh rows through that method. Rows alternate between
 * two backgrounds by position parity, and on tablets the two backgrounds swap order. Each inflated
 * row keeps a view holder as its tag, so its TextViews are looked up only once.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.search.SearchHistoryManager;
import de.gardevo.pxc.catalog.db.search.SearchRequest;
import de.gardevo.pxc.catalog.utils.Utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

class SearchHistoryAdapter extends BaseAdapterWithContext {

    private final DateFormat DATE_FORMAT = Utils.getDateFormatInstance();
    private final DateFormat TIME_FORMAT = Utils.getTimeFormatInstance();

    /**
     * Drawable ids for even and odd rows. On a tablet, even rows get the dark drawable; on other
     * devices they get the light one.
     */
    private final int mListItemFirstBgId;
    private final int mListItemSecondBgId;

    private List<SearchRequest> mSearchRequestList;

    private final SearchHistoryManager mHistoryManager;

    public SearchHistoryAdapter(final Context context, final SearchHistoryManager manager) {
        super(context);

        if (CatalogApplication.getsInstance().isTablet()) {
            mListItemFirstBgId = R.drawable.product_search_list_item_dark;
            mListItemSecondBgId = R.drawable.product_search_list_item_light;
        } else {
            mListItemFirstBgId = R.drawable.product_search_list_item_light;
            mListItemSecondBgId = R.drawable.product_search_list_item_dark;
        }

        this.mHistoryManager = manager;
        mSearchRequestList = mHistoryManager.getSearchHistory();
    }

    @Override
    public int getCount() {
        return mSearchRequestList.size();
    }

    @Override
    public SearchRequest getItem(int i) {
        return mSearchRequestList.get(i);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position parity gives the two view types. For example, position 3 gives type 1 and the
     * second background. ListView hands back only recycled rows of the same type, so setting the
     * background once at inflation stays correct.
     */
    @Override
    public int getItemViewType(final int position) {
        return position % 2;
    }

    /**
     * The history is fetched before the base notification, so the count and items that the list
     * then asks for come from the current history.
     */
    @Override
    public void notifyDataSetChanged() {
        mSearchRequestList = mHistoryManager.getSearchHistory();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final RecentViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.product_search_history_item, parent, false);

            if (getItemViewType(position) == 0) {
                view.setBackgroundResource(mListItemFirstBgId);
            } else {
                view.setBackgroundResource(mListItemSecondBgId);
            }

            holder = new RecentViewHolder();
            holder.dateView = view.findViewById(R.id.search_date);
            holder.timeView = view.findViewById(R.id.search_time);
            holder.termView = view.findViewById(R.id.search_term);
            view.setTag(holder);
        } else {
            holder = (RecentViewHolder) view.getTag();
        }

        final SearchRequest recent = getItem(position);
        // One Date built from the stored milliseconds lets both formatters render the same
        // instant.
        final Date date = new Date(recent.getDateMillis());
        holder.dateView.setText(DATE_FORMAT.format(date));
        holder.timeView.setText(TIME_FORMAT.format(date));
        holder.termView.setText(recent.getSearchRequest());
        return view;
    }

    private static class RecentViewHolder {

        public TextView dateView;
        public TextView timeView;
        public TextView termView;
    }
}
