/*
 * ViewModel that owns one CompositeDisposable for Rx subscriptions and clears it in onCleared, so
 * subscriptions added through getCompositeDisposable end when the ViewModel is discarded.
 */
package de.gardevo.pxc.catalog.base;

import androidx.lifecycle.ViewModel;

import de.gardevo.pxc.catalog.utils.RxUtil;

import io.reactivex.disposables.CompositeDisposable;

public class BaseViewModel extends ViewModel implements RxUtil.DisposableHolder {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    @Override
    public void onCleared() {
        mCompositeDisposable.clear();
    }

}
