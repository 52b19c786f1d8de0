/*
 * Shows company detail pages in a main cyclic pager and, when the layout has one, a strip of small
 * company entries in a second pager. The two pagers are kept on the same index: a selection in
 * either one moves the other, and both arrow handlers move both pagers. A status view shows the
 * current position against the company count. The page-view analytics event is sent only on a
 * fresh start.
 */
package de.gardevo.pxc.catalog.activities.aboutus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.InfiniteActivity;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.db.company.Company;
import de.gardevo.pxc.catalog.db.company.CompanyManager;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

import java.util.List;

public class AboutUsActivity extends InfiniteActivity {

	private AboutUsAdapter mAdapter;
	private CyclicView mCyclicView;
	private TextView mStatus;
	private CyclicView mExtraCyclicView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The entry animation is set before any content is created.
		overridePendingTransition(R.anim.to_up, R.anim.empty);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_us);
		mCyclicView = findViewById(R.id.about_us_pager);

		mCyclicView.setDistanceBetweenItem(20);
		// The adapter loads the companies for the current language in its constructor, so
		// getRealCount is valid right away for the first status update.
		mAdapter = new AboutUsAdapter(0,this);
        mCyclicView.setAdapter(mAdapter);
        mCyclicView.addListener(new CyclicView.SimpleCyclicViewListener() {
        	@Override
        	public void onItemSelected(int position) {
        		// mStatus is read when the callback fires, which is after it is assigned below.
        		setStatus(position, mAdapter.getRealCount(), mStatus);
        		if(mExtraCyclicView != null)
        			mExtraCyclicView.setCurrentItem(position, true);
        	}
        });
        
        mStatus = findViewById(R.id.status);
        mStatus.setVisibility(View.VISIBLE);
        // Sets the status for position 0 before any selection event has fired.
        setStatus(0, mAdapter.getRealCount(), mStatus);
        
        // The slider is optional in the layout. Its adapter loads companies with the same
        // getCompanies call as the main adapter, so the same index means the same company in both.
        mExtraCyclicView = findViewById(R.id.slider);
        if(mExtraCyclicView != null){
        	CompanyManager man = new CompanyManager();
        	List<Company> companies = man.getCompanies(CatalogApplication.sCurrentLanguage);
        	
        	CompanyAdapter adapter = new CompanyAdapter(companies);
			mExtraCyclicView.setAdapter(adapter);
			mExtraCyclicView.setViewCache(5);
			mExtraCyclicView.addListener(new CyclicView.SimpleCyclicViewListener() {
				@Override
				public void onItemClick(int position) {
					mExtraCyclicView.setCurrentItem(position, true);
				}
				@Override
				public void onItemSelected(int position) {
					// Mirrors a strip selection onto the main pager at the same index.
					mCyclicView.setCurrentItem(position, true);
				}
			});

        }
        
        TextView title = findViewById(R.id.title_info);
		if (title != null) {
			title.setText(R.string.about_us_label);
		}
        
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // A null bundle means a fresh start, so recreation after rotation does not record a second
        // page view.
        if(savedInstanceState == null){
    		WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.AboutUs, null, null, null);
        }
        
	}
	
	/**
	 * This matches the signature of an XML onClick handler. It moves both pagers back by one item
	 * so they stay aligned.
	 */
	public void slideToLeft(View v) {
		mCyclicView.moveToPrevious();
		if(mExtraCyclicView != null)
			mExtraCyclicView.moveToPrevious();
	}
	
	public void slideToRight(View v) {
    	mCyclicView.moveToNext();
    	if(mExtraCyclicView != null)
    		mExtraCyclicView.moveToNext();
    }
}
