/*
 * Saves benefit entries through a DAO taken from the shared database helper in the constructor;
 * nothing here reads them, so benefits are reached through their highlight's collection.
 */
package de.gardevo.pxc.catalog.db.highlight;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;

public class BenefitHighlightManager {
	
	private Dao<BenefitHighlight, Integer> mDao;

	public BenefitHighlightManager () {
		try {
			mDao = DatabaseHelperFactory.getHelper().getBenefitHighlightDao();
		} catch (SQLException e) {
			//should never happen
			throw new RuntimeException(e);
		}
	}
	
	public boolean addBenefit (BenefitHighlight highlight) {
		try {
			mDao.createOrUpdate(highlight);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	

}
