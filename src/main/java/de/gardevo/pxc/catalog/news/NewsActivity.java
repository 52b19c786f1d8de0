/*
 * Shows the stored news inside a drawer activity. The activity supplies the list fragment as main
 * content and a header titled with the news label. The fragment reads every item from NewsManager
 * each time its view is built. The adapter binds the title, date, HTML description and image for
 * each row. A click first stores the read flag and then asks the hosting NewsActivity to open the
 * item's link in place of the list.
 */
package de.gardevo.pxc.catalog.news;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.db.news.News;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.ImageLoadHelper;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.Utils;

import java.text.DateFormat;
import java.util.List;

/**
 * Lists the stored news, newest first. Tapping an item marks it as read and shows its link in
 * NewsPhoneDetailFragment; Back returns to the list.
 */
public class NewsActivity extends BaseDrawerActivity {

    @Override
    protected Fragment createMainContentFragment() {
        return new NewsListFragment();
    }

    @Override
    protected View createHeaderPanel() {
        // Inflated without a parent, so the layout params of the layout's root element are not
        // applied here.
        View header = getLayoutInflater().inflate(R.layout.product_search_header_layout, null);
        TextView title = header.findViewById(R.id.header_title_view);
        title.setText(R.string.news_label);
        return header;
    }

    @Override
    public void onHome(View view) {
        // Home ends the activity at once instead of popping an open article from the back stack.
        finish();
    }

    @Override
    public int getActivityMenuTitle() {
        return R.string.news_label;
    }

    /**
     * Replaces the list with the article, keeping the list on the back stack.
     */
    void showNewsDetail(News news) {
        // The link travels in the fragment arguments, so the detail fragment gets it back even
        // after the framework recreates it.
        NewsPhoneDetailFragment detailFragment = new NewsPhoneDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(Constants.NEWS_LINK_KEY, news.getLink());
        detailFragment.setArguments(arguments);
        // addToBackStack makes Back undo the replace, so it brings back the list instead of
        // leaving the activity.
        getFragmentManager().beginTransaction()
                .replace(R.id.mainContainter, detailFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Public and static so that the framework can reinstantiate it through its no-argument
     * constructor.
     */
    public static class NewsListFragment extends Fragment {

        /**
         * One manager per fragment instance. Its constructor fetches the news DAO, so creating
         * this fragment already touches the database helper.
         */
        private final NewsManager mNewsManager = new NewsManager();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.news_list_fragment, container, false);
            ListView listView = root.findViewById(R.id.news_list);
            // The empty view replaces the list when the adapter has no rows, including when
            // getAllNews returned an empty list after an SQLException.
            listView.setEmptyView(root.findViewById(R.id.news_empty));
            // The list is read again whenever the view is created, e.g. when Back returns from an
            // article.
            final NewsAdapter adapter = new NewsAdapter(mNewsManager.getAllNews());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The item comes from the adapter's own list, so the flag is set on the same
                // object that the row was bound from.
                News news = adapter.getItem(position);
                // The flag is saved before the navigation, so it is stored even though the list is
                // left right away.
                mNewsManager.setRead(news);
                ((NewsActivity) getActivity()).showNewsDetail(news);
            });
            return root;
        }
    }

    private static class NewsAdapter extends BaseAdapter {

        private final List<News> mNewsList;
        /**
         * Built once per adapter with the app's date format and reused for every row.
         */
        private final DateFormat mDateFormat = Utils.getDateFormatInstance();
        private final ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();

        NewsAdapter(List<News> newsList) {
            mNewsList = newsList;
        }

        @Override
        public int getCount() {
            return mNewsList.size();
        }

        @Override
        public News getItem(int position) {
            return mNewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; nothing shown here changes the list after the adapter
            // is constructed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            // A row is inflated and its holder stored in the tag only when no recycled view is
            // passed in. Otherwise the stored holder is reused and the findViewById calls are
            // skipped.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }
            News news = getItem(position);
            holder.title.setText(news.getTitle());
            // A null date leaves the date blank, and the empty string also clears the text a
            // recycled row still shows.
            holder.date.setText(news.getPubDate() != null ? mDateFormat.format(news.getPubDate()) : "");
            // Feed descriptions may hold HTML, which is rendered rather than shown as tags.
            holder.description.setText(news.getDescription() != null ? Html.fromHtml(news.getDescription()) : "");
            mImageLoadHelper.loadListImage(news.getImageUrl(), holder.image, ImageLoaderSettings.getOptions());
            return convertView;
        }
    }

    /**
     * Holds the four views of one news_list_item row; one holder is created per inflated row and
     * kept in that row's tag.
     */
    private static class NewsViewHolder {

        private final ImageView image;
        private final TextView title;
        private final TextView date;
        private final TextView description;

        NewsViewHolder(View v) {
            image = v.findViewById(R.id.news_image);
            title = v.findViewById(R.id.news_title);
            date = v.findViewById(R.id.news_date);
            description = v.findViewById(R.id.news_description);
        }
    }
}
