/*
 * Stores highlights and reads them back either by language, with an English fallback, or by id,
 * through a DAO fetched from the shared database helper in the constructor. A failed write shows
 * up only as a false return, while a read failure in getHighlights becomes a runtime exception.
 */
package de.gardevo.pxc.catalog.db.highlight;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class HighLightsManager {
	
	private Dao<Highlight, Integer> mDao;
	
	public HighLightsManager () {
		try {
			mDao = DatabaseHelperFactory.getHelper().getHighlightDao();
		} catch (SQLException e) {
			//should never happen
			throw new RuntimeException(e);
		}
	}
	
	public void addHighlights (List<Highlight> highlightList) {
		for (Highlight highlight : highlightList) {
			// The return value is ignored, so one failed save neither stops the loop nor reaches
			// the caller.
			addHighlight(highlight);
		}
	}
	
	public boolean addHighlight (Highlight highlight) {
		try {
			mDao.createOrUpdate(highlight);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	public List<Highlight> getHighlights (String language) {
		
		try {
			List<Highlight> highlight = mDao.queryForEq("lang", language);
			if (highlight == null || highlight.isEmpty()) {
				// This runs only when the requested language has no rows, and the result can still
				// be empty.
				highlight = mDao.queryForEq("lang", Locale.ENGLISH);
			}
			return highlight;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A database error is only printed, and the method then returns null, as it does for an id with
	 * no highlight.
	 */
	public Highlight getHighlightById(int id){
		try {
			List<Highlight> highlights = mDao.query(mDao.queryBuilder().where().eq(Highlight.COLUMN_NAME_ID, id).prepare());
			return highlights.isEmpty() ? null : highlights.get(0);
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return null;
	}

}
