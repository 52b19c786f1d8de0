/*
 * Forwards each DataLoaderListener callback to every registered listener, in the order they were
 * added. Listeners live in a plain ArrayList, so a listener added twice is called twice, and
 * removeListener drops one match. The list must not change while a callback runs, since the
 * for-each loop then throws ConcurrentModificationException.
 */
package de.gardevo.pxc.catalog.data.loading;

import de.gardevo.pxc.catalog.DataLoaderListener;

import java.util.ArrayList;

public class DataLoadingHelper implements DataLoaderListener {

    private final ArrayList<DataLoaderListener> mListeners = new ArrayList<>();

    public void addListener(DataLoaderListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DataLoaderListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onStartDataLoading() {
        for (DataLoaderListener listener : mListeners) {
            listener.onStartDataLoading();
        }
    }

    @Override
    public void onErrorDataLoading(Throwable exception) {
        for (DataLoaderListener listener : mListeners) {
            listener.onErrorDataLoading(exception);
        }
    }

    @Override
    public void onFinishDataLoading() {
        for (DataLoaderListener listener : mListeners) {
            listener.onFinishDataLoading();
        }
    }

}
