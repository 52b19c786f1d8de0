/*
 * List adapter that renders the current language's highlights into highlight_layout rows: image
 * from the configured base URL plus the highlight's path, headline, and HTML summary. The list is
 * loaded only in notifyDataSetChanged, which reloads it from HighLightsManager before notifying
 * observers, so that call must come before the adapter is used; getCount reads the list directly.
 * The base URL is read lazily on the first getView and then cached.
 */
package de.gardevo.pxc.catalog.highlights;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.highlight.HighLightsManager;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.utils.ViewHolder;

import java.util.List;

public class HighlightAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    /**
     * Null until the first notifyDataSetChanged call.
     */
    private List<Highlight> mHighlights;

    private String mBaseContentUrl;

    /**
     * Default constructor
     *
     * @param activity activity providing the layout inflater
     */
    public HighlightAdapter(Activity activity) {
        super();
        layoutInflater = activity.getLayoutInflater();
    }


    @Override
    public int getCount() {
        return mHighlights.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Highlight.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.highlight_layout, parent, false);
        }

        // The constructor keeps no Context, so the URL is read once using the row view's context
        // and reused afterwards.
        if (this.mBaseContentUrl == null) {
            final ConfigManager configManager = new ConfigManager(convertView.getContext());
            this.mBaseContentUrl = configManager.getBaseContentUrl();
        }

        ViewHolder vh = ViewHolder.obtain(convertView);
        final Highlight highlight = mHighlights.get(position);

        final ImageView imageView = vh.get(R.id.highlight_image);
        if (imageView != null) {
            final ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(mBaseContentUrl + highlight.getUrlImage(), imageView);
        }

        final TextView title = vh.get(R.id.highlight_title);
        if (title != null) {
            final String headline = highlight.getHeadline();
            if (headline != null) {
                // Recycled rows keep old text, so the empty-string branch below is needed to clear
                // it.
                title.setText(headline);
            } else {
                title.setText("");
            }
        }

        final TextView description = vh.get(R.id.highlight_description);
        if (description != null) {
            final String summary = highlight.getSummary();
            if (summary != null) {
                // The summary holds HTML markup and is shown as styled text.
                description.setText(Html.fromHtml(summary));
            } else {
                description.setText("");
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the list for the current language on every call, so a language switch takes
        // effect after this is called.
        this.mHighlights = new HighLightsManager().getHighlights(CatalogApplication.sCurrentLanguage);
        super.notifyDataSetChanged();
    }
}
