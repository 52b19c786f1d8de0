/*
 * Supplies the small company entries for the secondary slider from a list passed in by the caller.
 * Each entry shows an image loaded from the base content URL plus the company's relative path,
 * together with the headline. The checkbox and the text mirror whether the row view is currently
 * selected.
 */
package de.gardevo.pxc.catalog.activities.aboutus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.company.Company;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.ViewHolder;

import java.util.List;

public class CompanyAdapter extends BaseAdapter{

	private List<Company> mConpanies;
	/**
	 * Created lazily on the first getImageUrl call, because the adapter gets a Context only when
	 * views are bound.
	 */
	private ConfigManager mConfigManager;
	
	public CompanyAdapter(List<Company> companies) {
		mConpanies = companies;
	}
	
	private String getImageUrl(String relativePath, Context context){
		if(mConfigManager == null){
			mConfigManager = new ConfigManager(context);
		}
		// Reads the base URL on every call and appends the relative path, for example "content/"
		// plus "img/a.png".
		return mConfigManager.getBaseContentUrl() + relativePath;
	}
	
	@Override
	public int getCount() {
		return mConpanies.size();
	}

	@Override
	public Object getItem(int position) {
		return mConpanies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.company_small_layout, parent, false);
		}
		ViewHolder holder = ViewHolder.obtain(convertView);
		Company company = mConpanies.get(position);
		ImageView image = holder.get(R.id.company_small_image);
		// The image view's context is used for the config lookup.
		ImageLoader.getInstance().displayImage(getImageUrl(company.getUrlImage(), image.getContext()), image, ImageLoaderSettings.CACHE_WITH_RESET_OPT);
		
		TextView text = holder.get(R.id.company_small_text);
		text.setText(company.getHeadline());

		CheckBox indicator = holder.get(R.id.company_selector);
		// Reads the selected flag already on the row view, not the position. Both branches set the
		// text and the checkbox, so a recycled row never keeps stale state.
		if(convertView.isSelected()) {
			text.setSelected(true);
			indicator.setChecked(true);
		} else {
			text.setSelected(false);
			indicator.setChecked(false);
		}

		return convertView;
	}

}
