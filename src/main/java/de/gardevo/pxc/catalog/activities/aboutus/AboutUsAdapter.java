/*
 * Supplies the detail pages for the main company pager. Companies for the current language are
 * loaded in the constructor and reloaded on notifyDataSetChanged. Each page joins the base content
 * URL to the company's relative image and deeplink paths and fills the text fields, with null
 * replaced by an empty string. It shows the website and video buttons according to whether a
 * deeplink and a video URL exist. Views are recycled, so each optional element is set or reset on
 * every bind.
 */
package de.gardevo.pxc.catalog.activities.aboutus;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.company.Company;
import de.gardevo.pxc.catalog.db.company.CompanyManager;
import de.gardevo.pxc.catalog.utils.Utils;
import de.gardevo.pxc.catalog.utils.ViewHolder;

import java.util.List;

public class AboutUsAdapter extends BaseAdapter{

	private List<Company> mCompanies;
	private Activity mActivity;
	/**
	 * Read once in the constructor. Relative image and deeplink paths are appended to it.
	 */
	private final String mBaseContentUrl;

	private final CompanyManager mCompanyManager = new CompanyManager();

	public AboutUsAdapter(Integer position, Activity activity) {
		// Loaded eagerly so getCount and getRealCount work before anything is shown.
		mCompanies = mCompanyManager.getCompanies(CatalogApplication.sCurrentLanguage);
		mBaseContentUrl = new ConfigManager(activity).getBaseContentUrl();
		mActivity = activity;
	}

	@Override
	public void notifyDataSetChanged() {
        // The list is reloaded before the super call, so observers are notified about data for the
        // current value of sCurrentLanguage.
        mCompanies = mCompanyManager.getCompanies(CatalogApplication.sCurrentLanguage);
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the same size as getCount. The activity uses it as the total in its status text.
	 */
	int getRealCount() {
		return mCompanies.size();
	}
	
	@Override
	public int getCount() {
		return mCompanies.size();
	}

	@Override
	public Object getItem(int position) {
		return mCompanies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and not the company.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// attachToRoot is false because the adapter returns the view and the parent adds it.
			convertView = inflater.inflate(R.layout.company_detail_layout, parent, false);
		}
		ViewHolder holder = ViewHolder.obtain(convertView);
		Company company = mCompanies.get(position);
		final String teaserText = getSafetyText(company.getTeaserText());
		final String teaserHeadline = getSafetyText(company.getTeaserHeadline());
		final String headline = getSafetyText(company.getHeadline());
		final String summary = getSafetyText(company.getSummary());

        // Each URL is the base plus a relative path. For example, base "content/" and path
        // "img/a.png" give "content/img/a.png".
        final String imageUrl = mBaseContentUrl + company.getUrlImage();
        final String webLink = mBaseContentUrl + company.getDeeplink();
		// The video URL is used as stored, with no base prefix.
		final String urlVideo = company.getUrlVideo();

		final ImageView companyImage = holder.get(R.id.company_image);
		ImageLoader.getInstance().displayImage(imageUrl, companyImage);

		final TextView companySummary = holder.get(R.id.company_summary);
		// An empty summary falls back to the teaser text. The HTML is parsed and then turned back
		// into a plain String, which drops the styling, while the teaser fields below keep the
		// styled text. The movement method lets long summaries scroll inside the view.
		companySummary.setText(Html.fromHtml(TextUtils.isEmpty(summary) ? teaserText : summary ).toString());
		companySummary.setMovementMethod(ScrollingMovementMethod.getInstance());

		TextView companyHeadline = holder.get(R.id.company_label);
		companyHeadline.setText(headline);

		TextView tvTeaser = holder.get(R.id.company_teaser);
		// The teaser views exist only in some layout variants, hence the null checks.
		if(tvTeaser != null) {
			tvTeaser.setText(Html.fromHtml(teaserText));
		}

		TextView tvTeaserHeadline = holder.get(R.id.company_teaser_headline);
		if(tvTeaserHeadline != null) {
			tvTeaserHeadline.setText(Html.fromHtml(teaserHeadline));
		}

		// Tests the raw deeplink, not webLink, because the concatenated webLink is never null.
		boolean webLinkEnabled = company.getDeeplink() != null;
        boolean videoEnabled = urlVideo != null;

        // The button row is shown only when at least one action exists. A recycled page is reset,
        // so it never keeps the previous company's buttons.
        View buttonLayout = holder.get(R.id.about_us_button_layout);
        if(webLinkEnabled || videoEnabled) {
			if(buttonLayout != null) {
				buttonLayout.setVisibility(View.VISIBLE);
			}

			if(webLinkEnabled) {
				ImageButton openBrowserButton = holder.get(R.id.about_us_site_btn);
				if (openBrowserButton != null) {
					openBrowserButton.setVisibility(View.VISIBLE);
					// The listener is replaced on each bind, so a recycled button opens this
					// company's link.
					openBrowserButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startWebActivity(mActivity, webLink);
						}
					});
				}
			} else if (holder.get(R.id.about_us_site_btn) != null) {
				holder.get(R.id.about_us_site_btn).setVisibility(View.GONE);
			}

			if(videoEnabled) {
				ImageButton showVideoButton = holder.get(R.id.about_us_video_btn);
				if (showVideoButton != null) {
					showVideoButton.setVisibility(View.VISIBLE);
					// As with the site button, each bind attaches a fresh listener that captures
					// this company's video URL.
					showVideoButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startVideoActivity(mActivity, urlVideo);
						}
					});
				}
			} else if (holder.get(R.id.about_us_video_btn) != null) {
				holder.get(R.id.about_us_video_btn).setVisibility(View.GONE);
			}
		} else if (buttonLayout != null) {
			buttonLayout.setVisibility(View.GONE);
		}

        return convertView;
	}

	/**
	 * Make non null string from source. If source is null, return empty string.
	 * @param source
	 * @return
	 */
	private String getSafetyText(String source) {
		return (source == null) ? "" : source;
	}
}
