/*
 * Base activity that locks phones (non-tablets) to portrait before the superclass creates the
 * activity. It also keeps a CompositeDisposable for Rx subscriptions that is tied to the resumed
 * period. A fresh container is made in each onResume and cleared in onPause, so work registered
 * through getCompositeDisposable only lives while the activity is in the foreground. The progress
 * dialog hooks do nothing here.
 */
package de.gardevo.pxc.catalog.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.utils.RxUtil;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends FragmentActivity implements RxUtil.UiDefaultsEntity, LifecycleOwner {

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CatalogApplication application = CatalogApplication.getsInstance();
        if (!application.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onPause() {
        mCompositeDisposable.clear();
        super.onPause();
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    @Override
    public void showProgressDialog() {
    }

    @Override
    public void hideProgressDialog() {
    }

}
