/*
 * Queues product page requests by page number and runs them one at a time. A task starts at once
 * only when the queue is empty; each finish, cancel or error removes that task and starts the
 * lowest-numbered waiting page. The loader registers itself as every added task's listener and
 * passes each event on to one outside listener after doing its own queue bookkeeping. The Loader
 * lifecycle hooks only call the base class and log.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import de.gardevo.pxc.catalog.db.product.Product;

import java.util.ArrayList;
import java.util.TreeMap;

class ProductLoader extends Loader<String> implements ProductLoaderListener {
    /**
     * Sorted by page, so firstEntry is always the lowest pending page; the map holds one task per
     * page.
     */
    private TreeMap<Integer, ProductRequestTask> mTasks;
    private ProductLoaderListener mProductRequestListener;
    final String LOG_TAG = "myLogs";

    public ProductLoader(Context context) {
        super(context);
        mTasks = new TreeMap<>();
        Log.d(LOG_TAG, hashCode() + " create ProductLoader");
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Log.d(LOG_TAG, hashCode() + " onStartLoading");
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        Log.d(LOG_TAG, hashCode() + " onStopLoading");
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        Log.d(LOG_TAG, hashCode() + " onForceLoad");
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        Log.d(LOG_TAG, hashCode() + " onAbandon");
    }

    @Override
    protected void onReset() {
        super.onReset();
        Log.d(LOG_TAG, hashCode() + " onReset");
    }

    public final boolean isTaskInQueue(int page) {
        return mTasks.containsKey(page);
    }

    public final boolean isQueueEmpty() {
        return  mTasks.isEmpty();
    }

    public void addTask(ProductRequestTask productRequestTask) {

        productRequestTask.setProductReuestListener(this);
        // The schedule event goes out before the task may start.
        onTaskSchedule(productRequestTask, productRequestTask.getPage());
        // Checked before the put, so only a task added to an empty queue runs at once and the
        // others wait for removeTask. Example: page 3 added to an empty queue runs, pages 1 and 2
        // added next wait, and when page 3 finishes page 1 starts.
        if (mTasks.isEmpty()) {
            productRequestTask.execute();
        }
        // A second task for the same page replaces the first one in the map.
        mTasks.put(productRequestTask.getPage(), productRequestTask);
        Log.i(LOG_TAG, "addTask: " + mTasks.size());
    }

    public void removeTask(ProductRequestTask productRequestTask) {
        // Only this task leaves the queue, not a newer one added for the same page.
        mTasks.remove(productRequestTask.getPage(), productRequestTask);
        if (!mTasks.isEmpty()) {
            ProductRequestTask tast = mTasks.firstEntry().getValue();
            // Skips a head that is already running, so a removal that leaves the running task at
            // the front does not start it a second time.
            if (tast.getStatus() != AsyncTask.Status.RUNNING) {
                tast.execute();
            }
        }
        Log.i(LOG_TAG, "removeTask: " + mTasks.size());
    }

    public void clearAllTasks() {
        for(ProductRequestTask task : mTasks.values()) {
            // Cancels every queued task, interrupting the running one, before the queue is
            // emptied.
            task.cancel(true);
        }
        mTasks.clear();
        Log.i(LOG_TAG, "removeTask: " + mTasks.size());
    }

    public void setProductRequestListener(ProductLoaderListener listener) {
        mProductRequestListener = listener;
    }

    @Override
    public void onTaskSchedule(ProductRequestTask productRequestTask, Integer pageNumber) {
        if (mProductRequestListener != null) {
            mProductRequestListener.onTaskSchedule(productRequestTask, pageNumber);
        }
    }

    @Override
    public void onTaskStart(ProductRequestTask productRequestTask) {
        if (mProductRequestListener != null) {
            mProductRequestListener.onTaskStart(productRequestTask);
        }
    }

    @Override
    public void onTaskFinish(ProductRequestTask productRequestTask, Pair<Integer, ArrayList<Product>> productPair) {
        // The queue is updated first, so the next page has already started when the outside
        // listener hears about this one.
        removeTask(productRequestTask);
        if (mProductRequestListener != null) {
            mProductRequestListener.onTaskFinish(productRequestTask, productPair);
        }
    }

    @Override
    public void onTaskCancel(ProductRequestTask productRequestTask, Throwable cause) {
        removeTask(productRequestTask);
        if (mProductRequestListener != null) {
            mProductRequestListener.onTaskCancel(productRequestTask, cause);
        }
    }

    @Override
    public void onTaskError(ProductRequestTask productRequestTask, Throwable error) {
        removeTask(productRequestTask);
        if (mProductRequestListener != null) {
            mProductRequestListener.onTaskError(productRequestTask, error);
        }
    }
}
