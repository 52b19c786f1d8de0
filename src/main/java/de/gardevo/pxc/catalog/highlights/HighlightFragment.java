/*
 * Fragment that shows one highlight's image, headline and HTML summary in highlight_layout.
 * createFragment passes the highlight in a plain field, so only its id is saved across recreation.
 * onCreate reloads the highlight from HighLightsManager when the field is empty after recreation.
 * If no highlight is found, onCreateView returns the inflated layout without filling it.
 */
package de.gardevo.pxc.catalog.highlights;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.highlight.HighLightsManager;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.Should;

public class HighlightFragment extends Fragment {
    private Highlight mHighlight;
    private static final String HIGHLIGHT_ID_KEY = "HIGHLIGHT_ID_KEY";

    /**
     * Return configured HighlightFragment
     *
     * @param highlight highlight to show
     * @return configured HighlightFragment
     */
    public static Fragment createFragment(Highlight highlight) {
        // Checked here because onCreateView reads the highlight's fields without null checks.
        Should.beNotNull(highlight, "must be not null!");
        HighlightFragment fragment = new HighlightFragment();
        // Kept in a field rather than fragment arguments, so onSaveInstanceState is the only thing
        // that carries it across recreation.
        fragment.mHighlight = highlight;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mHighlight != null) {
            // Only the id is stored; the full object is fetched again from the database on
            // restore.
            outState.putInt(HIGHLIGHT_ID_KEY, mHighlight.getId());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A highlight that is still held in the field is kept as is rather than reloaded.
        if (savedInstanceState != null && mHighlight == null) {
            int id = savedInstanceState.getInt(HIGHLIGHT_ID_KEY, -1);
            // Ids of 0 or less, including the -1 default for a missing key, count as no saved
            // highlight.
            if (id > 0) {
                Highlight highlight = new HighLightsManager().getHighlightById(id);
                if (highlight != null) {
                    mHighlight = highlight;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConfigManager config = new ConfigManager(getActivity());
        String baseUrl = config.getBaseContentUrl();
        // Inflated without a container, so the root's XML layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.highlight_layout, null);
        // The saved highlight may have been removed from the database since.
        if (mHighlight == null) {
            return view;
        }
        ImageView imageView = view.findViewById(R.id.image);
        // The image URL is the configured base URL followed by the highlight's relative image
        // path, shown with the shared loader options.
        ImageLoader.getInstance().displayImage(baseUrl + mHighlight.getUrlImage(), imageView, ImageLoaderSettings.getOptions());
        TextView title = view.findViewById(R.id.highlight_title);
        title.setText(mHighlight.getHeadline());
        TextView description = view.findViewById(R.id.highlight_description);
        description.setText(Html.fromHtml(mHighlight.getSummary()));
        return view;
    }
}
