/*
 * Callbacks for the start, failure and end of a data-loading run.
 */
package de.gardevo.pxc.catalog;

public interface DataLoaderListener {

	void onStartDataLoading();

	void onErrorDataLoading(Throwable error);

	void onFinishDataLoading();

}
