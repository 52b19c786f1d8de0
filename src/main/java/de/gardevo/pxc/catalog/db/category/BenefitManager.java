/*
 * Wraps the Benefit DAO from the shared helper, which must be set before construction. addBenefit
 * inserts or updates by id and reports a SQLException as false without logging it.
 */
package de.gardevo.pxc.catalog.db.category;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;

public class BenefitManager
{
	private Dao<Benefit, Integer> mDao;

	public BenefitManager()
	{
		try
		{
			mDao = DatabaseHelperFactory.getHelper().getBenefitDao();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean addBenefit(Benefit benefit)
	{
		try
		{
			mDao.createOrUpdate(benefit);
		}
		catch (SQLException e)
		{
			return false;
		}

		return true;
	}
}
