/*
 * Shows a news article in a WebView. onCreateView inflates the detail layout and reads the link
 * stored under Constants.NEWS_LINK_KEY from the fragment arguments. It then loads that link with
 * JavaScript enabled and keeps any link the page follows inside the same WebView.
 */
package de.gardevo.pxc.catalog.news;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.gardevo.pxc.catalog.R;

public class NewsPhoneDetailFragment extends Fragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_layout, container, false);

        // Stays null when the fragment has no arguments or no value under the key, and then the
        // WebView is left blank.
        String newsUrl = null;

        Bundle b = getArguments();
        if (b != null) {
            newsUrl = b.getString(de.gardevo.pxc.catalog.utils.Constants.NEWS_LINK_KEY);
        }
        final WebView webView = view.findViewById(R.id.news_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        // JavaScript is switched on only when there is a page to load.
        if (newsUrl != null) {
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            webView.loadUrl(newsUrl);
        }

        return view;
    }

}
