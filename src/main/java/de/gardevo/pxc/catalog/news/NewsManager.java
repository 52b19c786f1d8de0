package de.gardevo.pxc.catalog.news;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.news.News;
import de.gardevo.pxc.catalog.utils.Constants;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stores the news items and remembers the day of the last successful feed download. A news item
 * counts as new while its isReading column is false.
 */
public class NewsManager {

	private static final String TAG = NewsManager.class.getSimpleName();

	/**
	 * Returned by addNews when the item was stored; NewsService compares with the same value.
	 */
	public static final int SUCCESS_CODE = 1;
	/**
	 * Returned by addNews when an item with the same link exists or the insert failed.
	 */
	public static final int FAIL_CODE = 0;

	private static final String PREFERENCES = "news_preferences";
	private static final String PREFERENCE_UPDATE_DAY = "news_update_day";

	private Dao<News, Integer> mDao;
	private int mCountPerRequest;

	public NewsManager() {
		try {
			mDao = DatabaseHelperFactory.getHelper().getNewsDao();
		} catch (SQLException e) {
			// should never happen
			throw new RuntimeException(e);
		}
	}

	public boolean wasUpdatedToday(Context context) {
		String updateDay = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(PREFERENCE_UPDATE_DAY, null);
		return getToday().equals(updateDay);
	}

	public void setUpdatedToday(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PREFERENCE_UPDATE_DAY, getToday()).apply();
	}

	/**
	 * The day in the device's time zone, e.g. "2024-05-17".
	 */
	private static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public void removeAll() {
		try {
			mDao.deleteBuilder().delete();
		} catch (SQLException e) {
			Log.e(TAG, "removeAll", e);
		}
	}

	/**
	 * The number of items not opened yet. Returns 0 on SQLException.
	 */
	public int getNumberNewNews() {
		try {
			return (int) mDao.queryBuilder().where()
					.eq(Constants.News.COLUMN_NAME_IS_READING, false)
					.countOf();
		} catch (SQLException e) {
			Log.e(TAG, "getNumberNewNews", e);
			return 0;
		}
	}

	/**
	 * The item with the newest publication date, or null when there is none.
	 */
	public News getLastNews() {
		try {
			return mDao.queryBuilder()
					.orderBy(Constants.News.COLUMN_NAME_PUBLICATION_DATE, false)
					.queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "getLastNews", e);
			return null;
		}
	}

	/**
	 * All items, newest publication date first. Returns an empty list on SQLException.
	 */
	public List<News> getAllNews() {
		try {
			return mDao.queryBuilder()
					.orderBy(Constants.News.COLUMN_NAME_PUBLICATION_DATE, false)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, "getAllNews", e);
			return Collections.emptyList();
		}
	}

	/**
	 * How many items the last feed held. setReadingOldNews keeps that many of the newest items
	 * unread.
	 */
	public void setCountPerRequest(int countPerRequest) {
		mCountPerRequest = countPerRequest;
	}

	/**
	 * Stores the item unless one with the same link is stored already.
	 */
	public int addNews(News news) {
		try {
			long sameLink = mDao.queryBuilder().where()
					.eq(Constants.News.COLUMN_NAME_LINK, new SelectArg(news.getLink()))
					.countOf();
			if (sameLink > 0) {
				return FAIL_CODE;
			}
			mDao.create(news);
			return SUCCESS_CODE;
		} catch (SQLException e) {
			Log.e(TAG, "addNews", e);
			return FAIL_CODE;
		}
	}

	/**
	 * Marks as read every item older than the newest setCountPerRequest items. Without a count
	 * nothing changes.
	 */
	public void setReadingOldNews(Context context) {
		if (mCountPerRequest <= 0) {
			return;
		}
		List<News> newsList = getAllNews();
		try {
			for (int i = mCountPerRequest; i < newsList.size(); i++) {
				News news = newsList.get(i);
				news.setReading(true);
				mDao.update(news);
			}
		} catch (SQLException e) {
			Log.e(TAG, "setReadingOldNews", e);
		}
	}

	public void setRead(News news) {
		news.setReading(true);
		try {
			mDao.update(news);
		} catch (SQLException e) {
			Log.e(TAG, "setRead", e);
		}
	}
}
