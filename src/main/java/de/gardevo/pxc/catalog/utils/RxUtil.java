package de.gardevo.pxc.catalog.utils;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Helper class used to create ObservableTransformers.
 */

public class RxUtil {
    public interface RxCompositeDisposableHolder {
        CompositeDisposable getCompositeDisposable();
    }


    /**
     * Creates {@link UiDefaultsEntity RxUI} defaults {@link ObservableTransformer} used to subscribe and observe on io and ui
     * thread. In additions it adds the subscription to the entity and also shows/hide the loading progress.
     *
     * @param <T> The corresponding type.
     * @return The defined {@link ObservableTransformer}.
     */
    public static <T> ObservableTransformer<T, T> applyUiDefaults(final RxUtil.UiDefaultsEntity entity) {
        // Order matters, because subscription travels upstream. showProgressDialog runs on the
        // thread that calls subscribe. The disposable is added to the holder on the io thread.
        // hideProgressDialog runs after observeOn, so it runs on the main thread.
        return observable ->
                observable.compose(addToCompositeDisposable(entity))
                        .compose(applySchedulers())
                        .compose(showLoadingDialog(entity));
    }

    /**
     * @param <T> The corresponding type.
     * @return {@link ObservableTransformer} which calls the {@link RxUtil.UiDefaultsEntity#showProgressDialog()}
     * and {@link RxUtil.UiDefaultsEntity#hideProgressDialog()} of the given entity.
     */
    public static <T> ObservableTransformer<T, T> showLoadingDialog(final RxUtil.UiDefaultsEntity entity) {
        // doOnTerminate fires only on complete or error. Disposing the subscription does not call
        // hideProgressDialog.
        return observable ->
                observable.doOnSubscribe(disposable -> entity.showProgressDialog())
                        .doOnTerminate(entity::hideProgressDialog);
    }

    /**
     * @param <T> The corresponding type.
     * @return {@link ObservableTransformer} which adds the disposable to the given holder.
     */
    public static <T> ObservableTransformer<T, T> addToCompositeDisposable(final DisposableHolder disposableHolder) {
        // When the holder returns null, the subscription is not tracked, and the caller must
        // dispose it itself.
        return observable ->
                observable.doOnSubscribe(disposable -> {
                    CompositeDisposable compositeDisposable = disposableHolder.getCompositeDisposable();
                    if (compositeDisposable != null) {
                        compositeDisposable.add(disposable);
                    }
                });
    }

    /**
     * @param <T> The corresponding type.
     * @return {@link ObservableTransformer} which subscribes on io scheduler and observe on Android Main scheduler.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // Upstream work runs on the io scheduler; every emission, completion and error is
        // delivered on the Android main thread.
        return tObservable ->
                tObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates {@link UiDefaultsEntity RxUI} defaults {@link CompletableTransformer} used to subscribe and observe on io and ui
     * thread. In additions it adds the subscription to the entity and also shows/hide the loading progress.
     *
     * @return The defined {@link CompletableTransformer}.
     */
    public static CompletableTransformer applyUiDefaultsForCompletable(final UiDefaultsEntity entity) {
        // Same ordering as applyUiDefaults: dialog on the subscribing thread, tracking on io, hide
        // on the main thread.
        return completable ->
                completable.compose(addToCompositeDisposableForCompletable(entity))
                        .compose(applySchedulersForCompletable())
                        .compose(showLoadingDialogForCompletable(entity));
    }

    /***
     * @return {@link CompletableTransformer} which calls the {@link RxUtil.UiDefaultsEntity#showProgressDialog()} and {@link RxUtil.UiDefaultsEntity#hideProgressDialog()} of the given entity.
     */
    public static CompletableTransformer showLoadingDialogForCompletable(final UiDefaultsEntity entity) {
        return completable ->
                completable.doOnSubscribe(disposable -> entity.showProgressDialog())
                        .doOnTerminate(entity::hideProgressDialog);
    }

    /**
     * @return {@link CompletableTransformer} which adds the disposable to the given entity.
     */
    public static CompletableTransformer addToCompositeDisposableForCompletable(final UiDefaultsEntity entity) {
        // A null CompositeDisposable is skipped, leaving the subscription untracked.
        return completable ->
                completable.doOnSubscribe(disposable -> {
                    CompositeDisposable compositeDisposable = entity.getCompositeDisposable();
                    if (compositeDisposable != null) {
                        compositeDisposable.add(disposable);
                    }
                });
    }

    /**
     * @return {@link CompletableTransformer} which subscribes on io scheduler and observe on Android Main scheduler.
     */
    public static CompletableTransformer applySchedulersForCompletable() {
        return completable ->
                completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public interface DisposableHolder {
        CompositeDisposable getCompositeDisposable();
    }

    /**
     * Implemented by the screens that use the UI defaults; the progress calls come from the Rx
     * chain.
     */
    public interface UiDefaultsEntity extends DisposableHolder {
        void showProgressDialog();

        void hideProgressDialog();
    }
}
