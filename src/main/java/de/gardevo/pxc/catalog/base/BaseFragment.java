/*
 * Forwards the framework fragment's callbacks to a LifecycleRegistry and owns one
 * CompositeDisposable for Rx subscriptions. The create, start and resume events are sent after the
 * super call. The pause, stop and destroy events are sent before it, so observers see the same
 * order of state changes as the fragment. onDestroy also disposes the container, which then stays
 * disposed, so anything added to it afterwards is disposed at once.
 */
package de.gardevo.pxc.catalog.base;

import android.app.Fragment;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import de.gardevo.pxc.catalog.utils.RxUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Framework fragment that is a LifecycleOwner, so LiveData observed with it delivers while the
 * fragment is started. Subscriptions in its disposable container are disposed when the fragment is
 * destroyed.
 */
public class BaseFragment extends Fragment implements LifecycleOwner, RxUtil.UiDefaultsEntity {

    /**
     * Created with this fragment as its owner; it starts INITIALIZED and moves on only through the
     * events forwarded below.
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Disposed once per fragment instance, cancelling every subscription still held at this
        // point.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    /**
     * Both progress hooks are empty, so calls through UiDefaultsEntity have no visible effect for
     * this class.
     */
    @Override
    public void showProgressDialog() {
    }

    @Override
    public void hideProgressDialog() {
    }
}
