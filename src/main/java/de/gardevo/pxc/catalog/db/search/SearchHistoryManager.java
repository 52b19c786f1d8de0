/*
 * Stores search requests in the search_history table and reads them back in reversed query order.
 */
package de.gardevo.pxc.catalog.db.search;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryManager {

    private static final String TAG = SearchHistoryManager.class.getSimpleName();


    private Dao<SearchRequest, Integer> mDao;

    public SearchHistoryManager() {
        try {
            mDao = DatabaseHelperFactory.getHelper().getSearchHistoryDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean addSearchRequest(SearchRequest request) {
        try {
            // Inserts when the request has no stored row yet and updates it otherwise; a
            // SQLException is logged and reported as false.
            mDao.createOrUpdate(request);
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "error adding search request", e);
        }
        return false;
    }

    public List<SearchRequest> getSearchHistory() {
        try {
            final List<SearchRequest> searchHistory = mDao.queryForAll();
            // Reverses the list in place, so the row the query returned last comes first: rows A,
            // B, C become C, B, A. On error an empty list is returned instead.
            Collections.reverse(searchHistory);
            return searchHistory;
        } catch (SQLException e) {
            Log.e(TAG, "error getting all search history", e);
        }
        return new ArrayList<>(0);
    }

}
